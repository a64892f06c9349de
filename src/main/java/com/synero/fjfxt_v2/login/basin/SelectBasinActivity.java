/*
 * An activity with no members of its own; all of its behaviour comes from BaseActivity.
 */
package com.synero.fjfxt_v2.login.basin;

import com.synero.fjfxt_v2.common.base.BaseActivity;

public class SelectBasinActivity extends BaseActivity {
}
