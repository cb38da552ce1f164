/*
 * Android activity whose creation only runs the base Activity setup, setting no view.
 */
package com.dranotor.faceplay;

import android.app.Activity;
import android.os.Bundle;

public class SuggestActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
