/*
 * Declares a static background colour animation entry point for a view, taking a duration and a
 * variable list of int values.
 */
package framework.uiComponent;

import android.view.View;

public class SimpleViewPropertyAnimation 
{
	
 public static void backegroundColorAnima(View view,final int animaTime,final int ...value) 
	 {
	 };

}
