// Stands in for the maker's SDK application base class.
package com.android.sdk.base;

import android.app.Application;

public class BaseApplication extends Application {
}
