/*
 * Robolectric tests for two widgets: a CTButton whose enabled state follows two bound EditText
 * fields, and a BaseMTabFragment subclass whose radio buttons sit in a LinearLayout nested inside
 * a FlowRadioGroup, mounted in a WebActivity and switched tab by tab.
 */
package com.elvazo.base.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.com.dordaren.base.activity.BaseFragment;

import com.elvazo.WebActivity;
import com.elvazo.WebViewFragment;
import com.elvazo.app.R;
import com.elvazo.base.activity.BaseMTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Test
    public void ctButtonEnablesOnlyWhenEveryFieldHasText() {
        Context c = RuntimeEnvironment.getApplication();
        EditText user = new EditText(c), pass = new EditText(c);
        CTButton b = new CTButton(c);
        b.addEditText(user, pass);
        user.setText("u");
        assertFalse(b.isEnabled());
        pass.setText("p");
        assertTrue(b.isEnabled());
        // A lone space counts as no text, so the button must disable again.
        user.setText(" ");
        assertFalse(b.isEnabled());
    }

    /**
     * Minimal tab host: its overrides return the group, two radio buttons, two web pages and the
     * frame id to show them in.
     */
    public static class Tabs extends BaseMTabFragment {
        FlowRadioGroup group;
        RadioButton[] buttons;
        BaseFragment[] pages = {WebViewFragment.newInstance("http://127.0.0.1:18089/t0"), WebViewFragment.newInstance("http://127.0.0.1:18089/t1")};

        public int getContentViewResource() { return android.R.layout.simple_list_item_1; }
        public void initComponent() {
            group = new FlowRadioGroup(getActivity(), null);
            LinearLayout row = new LinearLayout(getActivity());
            buttons = new RadioButton[]{new RadioButton(getActivity()), new RadioButton(getActivity())};
            for (RadioButton r : buttons) {
                r.setId(View.generateViewId());
                row.addView(r);
            }
            buttons[0].setChecked(true);
            // The row sits between the group and the buttons, so the group has to track radio
            // buttons that are not its direct children.
            group.addView(row);
            contentLayout.addView(group);
        }
        public void setListener() { }
        public FlowRadioGroup getRadioGroup() { return group; }
        public BaseFragment[] getFragments() { return pages; }
        public RadioButton[] getRadioButtons() { return buttons; }
        public int getFrameLayoutResource() { return R.id.base_fragment_content; }
    }

    static boolean shown(BaseFragment f) {
        return f.isAdded() && !f.isHidden();
    }

    @Test
    public void tabFragmentSwitchesPagesThroughNestedRadioButtons() {
        WebActivity a = Robolectric.buildActivity(WebActivity.class).setup().get();
        Tabs t = new Tabs();
        // commitNow attaches the tab fragment at once; idling the main looper then runs any work
        // it posted before the first check.
        a.getSupportFragmentManager().beginTransaction().add(R.id.base_sub_activity_content, t).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // At start only the first page is added; the second is not added until its tab is chosen.
        assertTrue(shown(t.pages[0]) && !t.pages[1].isAdded());
        // Goes to tab 1 and back to 0; each time the other button must uncheck and the other page
        // must be hidden, not removed.
        for (int i : new int[]{1, 0}) {
            t.buttons[i].setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(t.buttons[1 - i].isChecked());
            assertEquals(i, t.getCurrentChecked());
            assertTrue(shown(t.pages[i]) && t.pages[1 - i].isHidden());
        }
    }
}
