/*
 * Screen that only inflates the avtivity_dingzhi layout and then calls the base showNeice step.
 */
package com.dranotor.faceplay;

import android.os.Bundle;

public class DingzhiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_dingzhi);
        super.showNeice();
    }
}
