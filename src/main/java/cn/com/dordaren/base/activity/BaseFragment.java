/*
 * Fragment base that wraps each subclass layout in a shared frame holding a navigation bar, a
 * status bar spacer and a loading overlay, and sends all navigation to its host activity.
 * onCreateView inflates the shared frame and adds the subclass content; onViewCreated then looks
 * up the shared views and runs beforInit, initComponent, initData and setListener in that order.
 * Starting and finishing fragments is delegated to the OnController that the host activity must
 * implement. The requestCode field is set by the host just before this fragment is hidden, and it
 * decides whether onFragmentResult is called when the fragment above finishes.
 */
package cn.com.dordaren.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.dordaren.base.util.AppException;
import cn.com.dordaren.base.util.MResource;
import cn.com.dordaren.base.util.Utils;
import cn.com.dordaren.baselib.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Fragment基类
 *
 * 包括标题栏、状态栏的显隐、返回键、头部title
 */

public abstract class BaseFragment extends Fragment implements LoadingDialogInterface {
    /*包含标题栏和系统通知栏，供子View添加自己的布局*/
    protected FrameLayout contentLayout;
    /**
     * Host activity, cast in onAttach; every start and finish call goes through it, so it is null
     * until the fragment is attached.
     */
    protected OnController mComtroller;
    /**
     * -1 means no result is expected; the host only calls onFragmentResult when this is zero or
     * more.
     */
    protected int requestCode = -1;
    protected boolean isLoading = false;

    private View mNavBar;

    private TextView mBtnBack;
    private TextView mBtnRight;
    private TextView mNavTitle;

    /**
     * Fade used by hideNavBar(true); its end listener sets the bar to GONE so the bar also stops
     * taking layout space.
     */
    private AlphaAnimation mNavDismissAnim;
    private View loadingView;
    private TextView loadingTxt;

    /**
     * Kept from onCreateView so fitsSystemWindows can read the status bar height later.
     */
    private SystemBarTintManager.SystemBarConfig config;
    public Request<?> mQueryRequest;

    /**
     * Shared Volley error handler: hides the loading overlay, then shows the message AppException
     * builds from the error as a toast.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            endLoading();
            Utils.showToast(AppException.getInstance().dealException(error));
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getActivity(),"layout","base_fragment"), container, false);
        contentLayout = (FrameLayout) view.findViewById(MResource.getIdByName(getActivity(),"id","base_fragment_content"));
        // Inflated without a parent, so layout_ attributes on the root of the subclass layout are
        // not applied; the view is then added to contentLayout.
        View contentView=inflater.inflate(getContentViewResource(),null);
        //bottombar colored
        SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setNavigationBarTintColor(getResources().getColor(R.color.topbar));
        config = tintManager.getConfig();
        // Right and bottom padding equal the navigation bar insets reported by the tint manager,
        // keeping the content out of the area the navigation bar covers.
        contentLayout.setPadding(0,0,config.getPixelInsetRight(),config.getPixelInsetBottom());
        contentLayout.addView(contentView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared views must be found before the subclass hooks run, since those hooks may call
        // startLoading or the nav bar helpers, which use these fields.
        initLoadingFragment();
        initNavBar();
        beforInit();
        initComponent();
        initData();
        setListener();
    }

    /**
     * 初始化等待fragment
     */
    private void initLoadingFragment(){
        loadingView=getView().findViewById(MResource.getIdByName(getActivity(),"id","base_fragment_loadingView"));
        loadingTxt=(TextView)getView().findViewById(MResource.getIdByName(getActivity(),"id","loading_txt"));
    }

    /**
     * 初始化头部导航
     */
    private void initNavBar() {
        mNavBar = getView().findViewById(MResource.getIdByName(getActivity(),"id","base_nav_view"));
        mNavTitle = (TextView) getView().findViewById(MResource.getIdByName(getActivity(),"id","base_nav_title"));
        mNavTitle.setText(getNavTitle());

        mBtnBack = (TextView) getView().findViewById(MResource.getIdByName(getActivity(),"id","base_nav_btn_back"));
        View statusBar=getView().findViewById(MResource.getIdByName(getActivity(),"id","base_nav_statusBar"));
        // On KitKat and later this grows the spacer by the status bar height and pads its top by
        // the same amount.
        fitsSystemWindows(statusBar,true);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(v);
                // Default back action; initBackBtn replaces this listener.
                finishFragment();
            }
        });

        mBtnRight = (TextView) getView().findViewById(MResource.getIdByName(getActivity(),"id","base_nav_btn_right1"));

        mNavDismissAnim = new AlphaAnimation(1.0f, 0.0f);
        mNavDismissAnim.setDuration(500);
        mNavDismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mNavBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * sub classes override
     * @param view navigation bar && status bar and so on
     * @param fitSystemWindows
     */
    protected void fitsSystemWindows(View view,boolean fitSystemWindows) {
        // Nothing changes below KitKat. The arithmetic assumes a fixed pixel height in the layout
        // params: a 48px spacer with a 25px status bar becomes 73px with 25px top padding, and
        // false subtracts 25px again. Each call with true adds the height again, so true and false
        // calls must alternate to keep the height stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight=config.getStatusBarHeight();
            if (fitSystemWindows) {
                view.setPadding(0, statusBarHeight, 0, 0);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height += statusBarHeight;
                view.setLayoutParams(params);
            } else {
                view.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height -= statusBarHeight;
                view.setLayoutParams(params);
            }
        }
    }

    protected void hideStatusBar() {
        View statusBar = getView().findViewById(MResource.getIdByName(getActivity(),"id","base_nav_statusBar"));
        fitsSystemWindows(statusBar, false);
    }

    protected void showStatusBar() {
        View statusBar = getView().findViewById(MResource.getIdByName(getActivity(),"id","base_nav_statusBar"));
        fitsSystemWindows(statusBar, true);
    }

    protected void hideNavBar() {
        mNavBar.setVisibility(View.GONE);
    }

    protected void hideNavBar(boolean animation) {
        if (!animation) {
            hideNavBar();
        } else if (mNavBar.getVisibility() != View.GONE && (!mNavDismissAnim.hasStarted() || mNavDismissAnim.hasEnded())) {
            mNavBar.startAnimation(mNavDismissAnim);
        }
    }

    protected void showNavBar() {
        mNavBar.setVisibility(View.VISIBLE);
    }

    protected void hideBackBtn() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        mBtnBack.setVisibility(View.INVISIBLE);
    }

    protected void showBackBtn() {
        mBtnBack.setVisibility(View.VISIBLE);
    }

    protected void hideRightBtn() {
        mBtnRight.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化头部左导航按钮
     * @param background
     * @param title
     * @param listener
     */
    protected void initBackBtn(int background, String title, View.OnClickListener listener) {
        mBtnBack.setBackgroundResource(background);
        // When a title is accepted, both buttons switch to WRAP_CONTENT width so the two sides
        // change together; without one, only the background and listener change.
        if (Utils.isNotNull(title)) {
            mBtnBack.setText(title);
            ViewGroup.LayoutParams params = mBtnBack.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBtnBack.setLayoutParams(params);

            params = mBtnRight.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBtnRight.setLayoutParams(params);
        }
        mBtnBack.setOnClickListener(listener);
        mBtnBack.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化头部右导航按钮
     * @param background
     * @param title
     * @param listener
     */
    protected void initRightBtn(int background, String title, View.OnClickListener listener) {
        mBtnRight.setBackgroundResource(background);
        if (Utils.isNotNull(title)) {
            mBtnRight.setText(title);
            ViewGroup.LayoutParams params = mBtnRight.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBtnRight.setLayoutParams(params);

            params = mBtnBack.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBtnBack.setLayoutParams(params);
        }
        mBtnRight.setOnClickListener(listener);
        mBtnRight.setVisibility(View.VISIBLE);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrown with a message naming the activity when the host does not implement
            // OnController.
            mComtroller = (OnController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implements OnController");
        }
    }

    /**
     * 是否设置等待页面可以取消(默认不)
     */
    @Override
    public boolean setCanCancel(){
        return false;
    }

    /**
     * 显示等待页面
     */
    public void startLoading(){
        if (!isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            isLoading=true;
        }
    }

    /**
     * 设置进度文字
     *
     * @param alert
     */
    public void setLoadingMessage(String alert){
        // A null or empty alert hides the text line; otherwise the text is set only while the
        // fragment is attached.
        if(Utils.isNull(alert)){
            loadingTxt.setVisibility(View.GONE);
        } else if(getActivity()!=null){
            loadingTxt.setText(alert);
            loadingTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭等待页面
     */
    public void endLoading(){
        // Does nothing once detached from the activity, so isLoading keeps its value in that case.
        if(getActivity()!=null && isLoading){
            loadingView.setVisibility(View.GONE);
            isLoading=false;
        }
    }

    public void startFragment(BaseFragment to) {
        // -1 tells the host that no result is wanted.
        startFragmentForResult(to, -1);
    }

    public void startFragmentForResult(BaseFragment to, int requestCode) {
        // The keyboard is hidden before the switch so it does not stay open over the next
        // fragment.
        Utils.hideKeyboard(getView());
        mComtroller.startFragmentForResult(to, requestCode);
    }

    public abstract String getNavTitle();

    public void setNavTitle(String title){
        mNavTitle.setText(title);
    }


    public abstract int getContentViewResource();

    public abstract void beforInit();

    public abstract void initComponent();

    public abstract void initData();

    public abstract void setListener();

    public void finishFragment() {
        finishFragment(true);
    }

    public void finishFragment(boolean animation) {
        // Reports RESULT_OK with no data.
        mComtroller.finishFragment(Activity.RESULT_OK, null, animation);
    }

    public void finishFragment(int resultCode, boolean animation) {
        mComtroller.finishFragment(resultCode, null, animation);
    }

    public void finishFragment(int resultCode) {
        mComtroller.finishFragment(resultCode, null, true);
    }

    public void finishFragment(int resultCode, Intent data, boolean animation) {
        mComtroller.finishFragment(resultCode, data, animation);
    }

    public void finishFragment(int resultCode, Intent data) {
        mComtroller.finishFragment(resultCode, data, true);
    }

    public boolean finish(BaseFragment fragment) {
        // With the same class at both ends, the host removes only the topmost stack entry of this
        // fragment's class, without animation.
        return finish(fragment.getClass(), fragment.getClass(), false);
    }

    public boolean finish(Class<?> from, Class<?> to) {
        return mComtroller.finish(from, to, true);
    }

    public boolean finish(Class<?> from, Class<?> to, boolean animation) {
        return mComtroller.finish(from, to, animation);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Empty by default; the host calls it on this fragment when the one above finishes and
     * requestCode is zero or more, and on the top fragment from onActivityResult.
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Return true to consume the back key; false lets the host pop this fragment with RESULT_OK.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStop() {
        // Only the request held in mQueryRequest is cancelled when the fragment stops.
        if (mQueryRequest != null) {
            mQueryRequest.cancel();
        }
        super.onStop();
    }

    /**
     * Implemented by the host activity, which keeps the fragment stack.
     */
    public static interface OnController {
        public void startFragmentForResult(BaseFragment to, int requestCode);

        public void finishFragment(int resultCode, Intent data, boolean animate);

        public boolean finish(Class<?> from, Class<?> to, boolean animation);
    }
}
