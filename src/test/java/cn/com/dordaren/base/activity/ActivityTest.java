/*
 * Runs the base activity and fragment classes under Robolectric through small subclasses that
 * record hook calls or return fixed values. The tests cover the init hook order and the loading
 * dialog, the nav bar, loading view and error toast of a fragment, a fragment back stack with
 * results, separate stacks per tab, tab switching inside a fragment, and that destroyed activities
 * leave no extra Volley dispatcher threads alive. A @Before step resets the static click timestamp
 * in Utils.
 */
package cn.com.dordaren.base.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.dordaren.base.util.AppException;
import cn.com.dordaren.base.util.Utils;

import com.android.volley.TimeoutError;
import com.android.volley.NetworkDispatcher;
import com.elvazo.Harness;
import com.elvazo.app.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * Appends one letter per init hook so the test can check the order in which BaseActivity calls
     * them; initData also starts loading.
     */
    public static class A extends BaseActivity {
        String hooks = "";
        public void beforInit() { hooks += "b"; }
        public int getContentViewResource() { return R.layout.base_sub_activity; }
        public void initComponent() { hooks += "c"; }
        public void initData() { hooks += "d"; startLoading(); }
        public void setListener() { hooks += "l"; }
    }

    public static class C extends A {
        public boolean setCanCancel() { return true; }
    }

    public static class F extends BaseFragment {
        int req, res;
        Intent data;
        public String getNavTitle() { return "首页"; }
        public int getContentViewResource() { return android.R.layout.simple_list_item_1; }
        public void beforInit() {}
        public void initComponent() {}
        public void initData() {}
        public void setListener() {}
        /**
         * Keeps the last request code, result code and data so a test can check what a finished
         * child fragment sent back.
         */
        public void onFragmentResult(int rq, int rs, Intent d) { req = rq; res = rs; data = d; }
    }

    /**
     * A class separate from F, so the stack can hold fragments that finish(G.class, F.class)
     * treats differently from the root F.
     */
    public static class G extends F {}

    public static class S extends BaseTabSubFragment {
        public String getNavTitle() { return ""; }
        public int getContentViewResource() { return android.R.layout.simple_list_item_1; }
        public void beforInit() {}
        public void initComponent() {}
        public void initData() {}
        public void setListener() {}
    }

    /**
     * The root fragment comes from first(), which a subclass can override to host another kind of
     * fragment.
     */
    public static class H extends BaseFragmentActivity {
        BaseFragment first = first();
        BaseFragment first() { return new F(); }
        public BaseFragment getFragment() { return first; }
        public void initComponent() {}
        public void initData() {}
        public void setListener() {}
    }

    public static class TF extends BaseTabFragment {
        RadioButton[] rb;
        F[] tabs = {new F(), new F()};
        public BaseFragment[] getFragments() { return tabs; }
        /**
         * Keeps the returned buttons in rb so the test presses the same buttons the base class was
         * given.
         */
        public RadioButton[] getRadioButtons() { return rb = new RadioButton[] {new RadioButton(getActivity()), new RadioButton(getActivity())}; }
        public int getFrameLayoutResource() { return R.id.base_sub_activity_content; }
        public int getContentViewResource() { return R.layout.base_sub_activity; }
        public void beforInit() {}
        public void initComponent() {}
        public void setListener() {}
    }

    public static class HT extends H {
        BaseFragment first() { return new TF(); }
    }

    public static class T extends BaseTabFragmentActivity {
        RadioButton[] rb;
        S[] tabs = {new S(), new S()};
        public BaseFragment[] getFragments() { return tabs; }
        public RadioButton[] getRadioButtons() { return rb = new RadioButton[] {new RadioButton(this), new RadioButton(this)}; }
        public int getFrameLayoutResource() { return R.id.base_sub_activity_content; }
        public int getContentViewResource() { return R.layout.base_sub_activity; }
        public void initComponent() {}
        public void initData() { showLoading(); setLoadingMessage("稍候"); }
        public void setListener() {}
    }

    @Before
    public void clicks() throws Exception {
        // quickDoubleClick's last time outlives the test, while the clock starts again
        Field f = Utils.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        // -500 restores the field's starting value -QUICK_CLICK_TIME: at clock time 0 the gap is 0
        // - (-500) = 500, which is not below 500, so the first click passes.
        f.set(null, -500L);
    }

    static void tab(RadioButton[] rb, int i) {
        // Unchecking first makes the next check a real state change even if the button is already
        // checked, so its listener fires.
        rb[i].setChecked(false);
        rb[i].setChecked(true);
        // The 600 wait is longer than the 500 ms quick-click window in Utils.
        Harness.idleFor(600);
    }

    @Test
    public void baseActivityHooksAndLoading() {
        A a = Robolectric.buildActivity(A.class).setup().get();
        // b, c, d, l: beforInit, initComponent, initData and setListener each run once, in that
        // order.
        assertEquals("bcdl", a.hooks);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(a.isLoading() && d.isShowing());
        a.setLoadingMessage("稍候");
        View v = a.getSupportFragmentManager().findFragmentByTag("loading").getView();
        // Child 1 of the loading fragment's layout is the TextView, after the ProgressBar at 0.
        assertEquals("稍候", ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString());
        a.endLoading();
        Harness.idleFor(100);
        assertFalse(a.isLoading() || d.isShowing());
        C c = Robolectric.buildActivity(C.class).setup().get();
        // Back on a cancelable dialog goes through LoadingFragment.onCancel, which calls
        // endLoading on the host.
        ShadowDialog.getLatestDialog().onBackPressed();
        Harness.idleFor(100);
        assertFalse(c.isLoading());
        c.startLoading();
        Harness.idleFor(100);
        assertTrue(c.isLoading() && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fragmentNavBarAndLoading() {
        H h = Robolectric.buildActivity(H.class).setup().get();
        F f = (F) h.first;
        View v = f.getView();
        assertEquals("首页", ((TextView) v.findViewById(R.id.base_nav_title)).getText().toString());
        int[] n = {0};
        // A one-element array counts the clicks, because a lambda can only capture effectively
        // final locals.
        f.initRightBtn(0, "编辑", x -> n[0]++);
        TextView right = v.findViewById(R.id.base_nav_btn_right1);
        right.performClick();
        assertTrue(n[0] == 1 && right.getVisibility() == View.VISIBLE && "编辑".equals(right.getText().toString()));
        View nav = v.findViewById(R.id.base_nav_view);
        f.hideNavBar(true);
        // Right after hideNavBar(true) the bar is still visible; it becomes GONE only later, which
        // the next line waits for.
        assertEquals(View.VISIBLE, nav.getVisibility());
        Harness.idleUntil(() -> nav.getVisibility() == View.GONE);
        View loading = v.findViewById(R.id.base_fragment_loadingView);
        TextView txt = v.findViewById(R.id.loading_txt);
        f.startLoading();
        f.setLoadingMessage("加载中");
        assertTrue(loading.getVisibility() == View.VISIBLE && txt.getVisibility() == View.VISIBLE && "加载中".equals(txt.getText().toString()));
        f.setLoadingMessage("");
        assertEquals(View.GONE, txt.getVisibility());
        // A Volley timeout passed to the fragment's error listener must hide the loading view and
        // show the timeout message from AppException as a toast.
        f.errorListener.onErrorResponse(new TimeoutError());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(AppException.ERR_TYPE_SOCKET_TIMEOUT, ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.base_nav_btn_back).performClick();
        assertTrue(h.isFinishing());
    }

    @Test
    public void fragmentStack() {
        H h = Robolectric.buildActivity(H.class).setup().get();
        F f = (F) h.first;
        G g = new G();
        // Pushing g hides f; once g finishes with code 5, f gets request 7, result 5 and the same
        // Intent instance, and is shown again.
        f.startFragmentForResult(g, 7);
        Harness.idleFor(600);
        assertTrue(f.isHidden() && !g.isHidden());
        Intent data = new Intent();
        g.finishFragment(5, data);
        Harness.idleFor(600);
        assertTrue(f.req == 7 && f.res == 5 && f.data == data && !g.isAdded() && !f.isHidden());
        G g2 = new G();
        F k = new F();
        f.startFragment(g2);
        Harness.idleFor(600);
        g2.startFragment(k);
        Harness.idleFor(600);
        // The nav back button removes only the top fragment and shows the one below it.
        k.getView().findViewById(R.id.base_nav_btn_back).performClick();
        Harness.idleFor(600);
        assertTrue(!k.isAdded() && !g2.isHidden());
        g2.startFragment(g = new G());
        Harness.idleFor(600);
        // With f, g2 and g on the stack, finish(G.class, F.class) returns true and removes both G
        // fragments, leaving f shown; the same call made from f then returns false.
        assertTrue(g.finish(G.class, F.class));
        Harness.idleFor(600);
        assertTrue(!g.isAdded() && !g2.isAdded() && !f.isHidden());
        assertFalse(f.finish(G.class, F.class));
        // k is already added and hidden before the push, so startFragment must handle a fragment
        // that is already in the manager and make it visible.
        h.getSupportFragmentManager().beginTransaction().add(R.id.base_sub_activity_content, k = new F()).hide(k).commitNow();
        f.startFragment(k);
        Harness.idleFor(600);
        assertTrue(f.isHidden() && !k.isHidden());
        h.onBackPressed();
        Harness.idleFor(600);
        // With two fragments, back removes k without finishing the activity; the next back, on the
        // root alone, finishes it.
        assertTrue(!k.isAdded() && !f.isHidden() && !h.isFinishing());
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }

    @Test
    public void tabActivityStacks() {
        T t = Robolectric.buildActivity(T.class).setup().get();
        assertTrue(t.isLoading());
        t.hideLoading();
        S a = new S(), b = new S();
        // Each tab keeps its own stack: a goes onto tab 0 and b onto tab 1, and switching tabs
        // shows that tab's top fragment and hides the other.
        t.tabs[0].startFragment(a);
        Harness.idleFor(600);
        tab(t.rb, 1);
        t.tabs[1].startFragment(b);
        Harness.idleFor(600);
        assertTrue(a.isHidden() && !b.isHidden());
        tab(t.rb, 0);
        assertTrue(!a.isHidden() && b.isHidden());
        // Back acts only on the current tab: it removes a and shows tab 0's root, while b stays
        // added on tab 1.
        t.onBackPressed();
        Harness.idleFor(600);
        assertTrue(!a.isAdded() && !t.tabs[0].isHidden() && b.isAdded());
        tab(t.rb, 1);
        assertFalse(b.isHidden());
        b.finishFragment();
        Harness.idleFor(600);
        assertTrue(!b.isAdded() && !t.tabs[1].isHidden());
    }

    static long dispatchers() {
        // Counts the live Volley NetworkDispatcher threads in the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void destroyedActivitiesStopTheirRequestQueues() {
        long n = dispatchers();
        Robolectric.buildActivity(A.class).setup().destroy();
        Robolectric.buildActivity(T.class).setup().destroy();
        // After activities are set up and destroyed, the count must return to its starting value,
        // so the dispatcher threads they started must have ended.
        Harness.idleUntil(() -> dispatchers() == n);
    }

    @Test
    public void tabFragmentSwitch() {
        TF tf = (TF) Robolectric.buildActivity(HT.class).setup().get().first;
        Harness.idleFor(100);
        // Only the first tab is added at the start; the second is added when its button is first
        // pressed.
        assertTrue(!tf.tabs[0].isHidden() && !tf.tabs[1].isAdded());
        tab(tf.rb, 1);
        assertTrue(tf.tabs[0].isHidden() && !tf.tabs[1].isHidden());
        tab(tf.rb, 0);
        assertTrue(!tf.tabs[0].isHidden() && tf.tabs[1].isHidden());
        // The result must be passed on to tabs[0], the tab showing at this point.
        tf.onFragmentResult(3, 4, null);
        assertEquals(3, tf.tabs[0].req);
    }
}
