/*
 * Launch screen that reuses the shared bike main screen's view setup unchanged.
 */
package com.evsafen.taichungubike.activity;

import com.evsafen.ubike.activity.JieUbikeMainActivity;
import com.evsafen.ui.util.JiePassObject;

public class MainActivity extends JieUbikeMainActivity {

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
    }
}
