/*
 * Abstract subclass of Base2Activity that declares no members of its own.
 */
package com.syneno.function.edit.ui;

import com.syneno.app.Base2Activity;

public abstract class BaseMediaEditActivity extends Base2Activity {

}
