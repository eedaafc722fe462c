/*
 * Common view of committed content: content and link URIs, description, permission request and the
 * underlying platform object.
 */
package app.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentInfoImpl
{
    public Uri getContentUri();

    public void requestPermission();
    
    public ClipDescription getDescription();
    
    public Uri getLinkUri();
    
    public Object getInfo();
}
