/*
 * Lets a PreferenceActivity use AppCompat styling by routing content views, menu inflation, the
 * title and lifecycle events through one AppCompatDelegate. Subclasses set content and menus as
 * usual. Each override either forwards straight to the delegate or runs the framework's own
 * handling first and then informs the delegate. The delegate is created lazily on first use, so
 * every override shares the same instance.
 */
package com.chat.bora;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity
{
	private AppCompatDelegate delegate;

	/**
	 * Builds the delegate on first call with no callback and reuses it afterwards.
	 */
	private AppCompatDelegate getDelegate()
	{
		if(delegate == null)
			delegate = AppCompatDelegate.create(this, null);

		return delegate;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params)
	{
		getDelegate().addContentView(view, params);
	}

	@Override
	public MenuInflater getMenuInflater()
	{
		return getDelegate().getMenuInflater();
	}

	@Override
	public void invalidateOptionsMenu()
	{
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);

		getDelegate().onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The view factory and the delegate's onCreate must run before super.onCreate, so the
		// delegate is in place before any view is inflated; if the factory is installed later,
		// AppCompat does not take over inflation.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		getDelegate().onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();

		getDelegate().onPostResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		getDelegate().onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);

		// Passes the new title to the delegate so its action bar shows it.
		getDelegate().setTitle(title);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Content goes through the delegate, so it lands inside AppCompat's decor rather than the
		// plain framework one.
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view)
	{
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		getDelegate().setContentView(view, params);
	}
}
