/*
 * Shows a list of items supplied by a subclass, with an optional header line and an add button
 * whose action the subclass also decides. onCreate binds the views first, then wires the button,
 * sets the header and fills the list through an adapter. Tapping a row opens ProblemEntryActivity
 * with that row's extras via launchForResult. The parent class therefore closes this list too when
 * the entry screen ends with result 10.
 */
package ch.garmevio.common.feedback;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import base.AppContext;
import model.ItemAdapter;
import problems.ListItem;
import res.R;

import java.util.List;

public abstract class FeedbackListActivity extends FeedbackResultActivity {

    private ListView listView;

    private TextView headerText;
    private Button addButton;

    protected abstract void onAddClicked();

    protected AppContext getFeedbackApp() {
        return (AppContext) getApplication();
    }

    private void bindViews() {
        addButton = findViewById(R.id.bnt_send_feedback);
        headerText = findViewById(R.id.txt_header);
        listView = findViewById(R.id.list_feedbackitems);
    }

    private void setupList() {
        // loadItems is called only here, once per onCreate, so data that changes later is not
        // shown until a new adapter is set.
        listView.setAdapter(new ItemAdapter(this, loadItems()));
        listView.setClickable(true);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    private void setupButton() {
        addButton.setOnClickListener(new ButtonClickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackentrylist);

        // Edge-to-edge: apply insets as padding to the root container
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.feedback_list_root), (v, insets) -> {
            // Returning CONSUMED stops the insets from reaching child views, so only the root
            // container gets this padding.
            Insets sys = insets.getSystemWindowInsets();
            v.setPadding(sys.left, sys.top, sys.right, sys.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // Binding must come first because setupButton, the header logic and setupList all
        // dereference these fields.
        bindViews();
        setupButton();

        // A null header hides the view with GONE, so it takes no space; any non-null string, even
        // an empty one, makes it visible.
        String headerTextString = getHeaderText();
        if (headerTextString != null) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(headerTextString);
        } else {
            headerText.setVisibility(View.GONE);
        }

        setupList();
    }

    protected abstract String getHeaderText();

    /**
     * The raw list must hold only ListItem objects, because the click handler casts each adapter
     * item to ListItem.
     */
    protected abstract List loadItems();

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // A non-ListItem entry from loadItems would throw ClassCastException here.
            ListItem item = (ListItem) listView.getAdapter().getItem(pos);
            Intent intent = new Intent(FeedbackListActivity.this, ProblemEntryActivity.class);
            intent.putExtras(item.getExtras());
            // This goes out with request code 10, so the list closes as soon as the entry screen
            // finishes with result 10.
            launchForResult(intent);
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onAddClicked();
        }
    }
}
