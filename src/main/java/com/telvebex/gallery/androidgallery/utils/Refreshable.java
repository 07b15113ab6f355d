/*
 * One no-argument callback for telling an implementer that its data has changed.
 */
package com.telvebex.gallery.androidgallery.utils;

public interface Refreshable
{
	void notifyChanged();
}
