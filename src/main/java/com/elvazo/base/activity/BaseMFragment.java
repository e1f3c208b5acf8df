/*
 * Base fragment whose pre-initialization hook hides the status bar.
 */
package com.elvazo.base.activity;

import cn.com.dordaren.base.activity.BaseFragment;

/**
 * 基本的Fragment
 *
 */
public abstract class BaseMFragment extends BaseFragment {

    @Override
    public void beforInit() {
        hideStatusBar();
    }
}
