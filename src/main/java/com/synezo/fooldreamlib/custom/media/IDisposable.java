/*
 * A single-method contract for objects that release resources through dispose.
 */
package com.synezo.fooldreamlib.custom.media;

public interface IDisposable
{
 public void dispose();
}
