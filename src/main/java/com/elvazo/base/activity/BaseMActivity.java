/*
 * Base activity that overrides the pre-initialization hook with an empty body.
 */
package com.elvazo.base.activity;

import cn.com.dordaren.base.activity.BaseActivity;

/**
 * 基本的Activity
 *
 */
public abstract class BaseMActivity extends BaseActivity {
    @Override
    public void beforInit() {

    }
}
