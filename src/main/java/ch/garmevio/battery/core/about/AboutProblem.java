/*
 * Problem report screen that adds no app-specific lines to the mail body.
 */
package ch.garmevio.battery.core.about;

import ch.garmevio.common.aboutbox.AboutBoxProblem;

import java.util.List;

public class AboutProblem extends AboutBoxProblem {
	@Override
	protected void addAppSpecificTechInfo(List<String> text) {
	}
	
}
