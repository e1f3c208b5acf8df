/*
 * Checks that an LListAdapter built with a null list shows no rows. After setList and
 * notifyDataSetChanged, the ListView must see both items, and getView must render the item at the
 * requested position.
 */
package cn.com.dordaren.base.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LListAdapterTest {
    @Test
    public void nullAndList() {
        LListAdapter<String> a = new LListAdapter<String>(RuntimeEnvironment.getApplication(), null) {
            public View getView(int p, View v, ViewGroup g) {
                TextView t = new TextView(mContext);
                t.setText((String) getItem(p));
                return t;
            }
        };
        ListView lv = new ListView(RuntimeEnvironment.getApplication());
        lv.setAdapter(a);
        // The adapter was given a null list, so null must count as zero rows.
        assertEquals(0, lv.getCount());
        a.setList(new Vector<>(List.of("甲", "乙")));
        // The ListView's count follows the adapter only after this change notification.
        a.notifyDataSetChanged();
        assertEquals(2, lv.getCount());
        assertEquals("乙", ((TextView) a.getView(1, null, lv)).getText().toString());
    }
}
