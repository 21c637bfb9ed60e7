/*
 * Declares two setters that each take a View to serve as an empty-state view.
 */
package com.zaltaria.pull.lib.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
