package com.chat.bora;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * PreferenceActivity that routes content, menu, title and lifecycle calls through an
 * AppCompatDelegate to get AppCompat behaviour.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity
{
	private AppCompatDelegate delegate;

	/**
	 * Created lazily on first use and kept for the life of the activity, so every override talks
	 * to the same delegate.
	 */
	private AppCompatDelegate getDelegate()
	{
		if(delegate == null)
			delegate = AppCompatDelegate.a(this, null);

		return delegate;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params)
	{
		getDelegate().b(view, params);
	}

	@Override
	public MenuInflater getMenuInflater()
	{
		return getDelegate().b();
	}

	@Override
	public void invalidateOptionsMenu()
	{
		getDelegate().f();
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);

		getDelegate().a(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Both delegate calls stay ahead of super.onCreate; every other lifecycle hook calls super
		// first and the delegate after.
		getDelegate().h();
		getDelegate().a(savedInstanceState);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		getDelegate().g();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		getDelegate().b(savedInstanceState);
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();

		getDelegate().e();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		getDelegate().d();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);

		getDelegate().a(title);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// All three setContentView overloads go through the delegate rather than the framework
		// window.
		getDelegate().b(layoutResID);
	}

	@Override
	public void setContentView(View view)
	{
		getDelegate().a(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		getDelegate().a(view, params);
	}
}
