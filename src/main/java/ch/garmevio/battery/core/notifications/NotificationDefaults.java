/*
 * Default values for the notification settings, including two starting info units that are both
 * time estimations.
 */
package ch.garmevio.battery.core.notifications;

import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.battery.core.adapters.InfoUnitFactory;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class NotificationDefaults {

    public static boolean getDefaultShowIcon() {
        return true;
    }

    public static boolean getDefaultShowMore() {
        return true;
    }

    public static int getDefaultDesign() {
        // Together with variant 2, this selects drawables named d1_v2_NN through
        // NotificationSettings.getNotificationIconImageRes.
        return 1;
    }

    public static int getDefaultVariant() {
        return 2;
    }

    /**
     * Builds a new list on each call. The first estimation depends on whether mobile internet is
     * available at call time: with it the list is codes 5 then 1, without it 4 then 1.
     */
    public static List<InfoUnit> getDefaultUnits() {
        boolean has_mobile_internet = Tools.hasMobileInternet();

        // Estimation codes: 4 internet over WiFi, 5 mobile internet, 1 stand-by
        int estimation_1 = 4;
        if (has_mobile_internet) {
            estimation_1 = 5;
        }

        int estimation_2 = 1;

        // Unit type 2 is a time estimation
        List<InfoUnit> list = new ArrayList<InfoUnit>(2);
        list.add(InfoUnitFactory.createInfoUnit(GarmevioApp.getAppContext(), 2,
                estimation_1, null));
        list.add(InfoUnitFactory.createInfoUnit(GarmevioApp.getAppContext(), 2,
                estimation_2, null));

        return list;
    }
}
