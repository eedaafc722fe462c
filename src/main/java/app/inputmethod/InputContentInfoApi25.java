/*
 * Adapts the platform InputContentInfo, which exists from API 25, to InputContentInfoImpl by
 * forwarding every call to one wrapped instance.
 */
package app.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoApi25 implements InputContentInfoImpl
{
	public final InputContentInfo info;
	
	/**
	 * The argument is typed Object and cast here, so passing anything other than an
	 * InputContentInfo throws ClassCastException.
	 */
	public InputContentInfoApi25(Object inputContentInfo)
	{
		this.info = (InputContentInfo) inputContentInfo;
	}

    public InputContentInfoApi25(Uri contentUri, ClipDescription description, Uri linkUri)
	{
        this.info = new InputContentInfo(contentUri, description, linkUri);
    }

	@Override
    public Object getInfo()
	{
        // Returns the wrapped platform instance itself, the same object held in info.
        return this.info;
    }

	@Override
    public Uri getContentUri()
	{
        return this.info.getContentUri();
    }

	@Override
    public void requestPermission()
	{
        this.info.requestPermission();
    }

	@Override
    public ClipDescription getDescription()
	{
        return this.info.getDescription();
    }

	@Override
    public Uri getLinkUri()
	{
        return this.info.getLinkUri();
    }
}
