package infire.leg.model.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Caches BitmapDrawables keyed by file name relative to baseDir, with optional size limits
 * registered per name. The tables are created lazily and nothing here is synchronized.
 */
public final class ResourceCache
{
	public ResourceCache(Context context, String applicationDir) 
	{
        this.context = context;				
        this.baseDir = applicationDir;
	}
	
	
	/**
	 * Preloads every name registered through preload so later loadBitmap calls are served from
	 * the cache. A name that fails to load is skipped and the rest still load.
	 */
	public final void load()
	{				
		if ( sizes != null )
		{
			Enumeration iter = sizes.keys();
			if ( iter != null )
			{
				while ( iter.hasMoreElements() )
				{
					String key = (String)iter.nextElement();
					BitmapDrawable drawable = loadBitmap(key);
					if ( drawable == null )
					{											
						String message = "screenletbitmapstore:loadallbitmaps(): failed to load=" + key;
						continue;
					}						
				}
			}	
		}					
	}

	/**
	 * Keeps the largest size requested per axis. For example, (800,600) followed by (640,900)
	 * leaves (800,900). Null or empty names are ignored.
	 */
	public final void preload(String baseName, int maxWidth, int maxHeight)
	{		
		if ( baseName == null || baseName.length() == 0 )
			return;
		Point point = null;		
		if ( sizes == null )
			sizes = new Hashtable();            
		point = (Point)sizes.get(baseName);												
		if ( point == null )
			sizes.put(baseName, new Point(maxWidth, maxHeight));
		else
		{			
			if ( point.x < maxWidth )
				point.x = maxWidth;
			if ( point.y < maxHeight )
				point.y = maxHeight;
			sizes.put(baseName, point);					
		}
	}

	/**
	 * Retrieve Drawable
	 * 
	 * @param key file name relative to the base directory
	 * @return The cached or newly loaded drawable, or null if it could not be loaded
	 */
	public final BitmapDrawable loadBitmap(String key)
	{				
		if ( key == null || key.length() == 0 )
			return null;
		if ( bitmaps == null )
			bitmaps = new Hashtable();	
		BitmapDrawable drawable = (BitmapDrawable)bitmaps.get(key);
		if ( drawable == null )
		{
			String key_ = baseDir;
			Point point = null;
			if ( sizes != null )
				point = (Point)sizes.get(key);
			// A name with no registered size is loaded with (0,0).
			if ( point == null )
				point = new Point(0, 0);			
			Bitmap bitmap = Utils.loadBitmap(key_ + "/" + key, point.x, point.y, true);					
			if ( bitmap == null )
				return null;
			drawable = new BitmapDrawable(context.getResources(), bitmap);
			if ( drawable == null )
				return null;			
			// Only successful loads are cached, so a name that failed is loaded again on every
			// call.
			bitmaps.put(key, drawable);
		}		
		return drawable;
	}	
	
	/**
	 * Submits a drawable to the cache with a given key
	 * 
	 * @param key The key to be used for the drawable
	 * @param drawable The drawable object
	 */
	public final void put(String key, BitmapDrawable drawable)
	{				
		// Replaces any existing entry for the key without recycling its bitmap.
		if ( bitmaps == null )
			bitmaps = new Hashtable();
		bitmaps.put(key, drawable);
	}	

	
	/**
	 * Recycle the resources
	 */
	public final void release()
	{
		// Afterwards both tables are null and the cache rebuilds on next use. Drawables handed out
		// earlier then hold recycled bitmaps.
		if ( sizes != null )
		{
			sizes.clear();
			sizes = null;			
		}		
		if ( bitmaps != null )
		{
			Enumeration iter = bitmaps.keys();
			if ( iter != null )
			{
				while ( iter.hasMoreElements() )
				{
					String key = (String)iter.nextElement();									
					BitmapDrawable drawable = (BitmapDrawable)bitmaps.get(key);
					if ( drawable != null )
					{
						Bitmap bitmap = drawable.getBitmap();
						// A bitmap stored under two keys is met twice; this check skips it the
						// second time.
						if ( bitmap == null || bitmap.isRecycled() )
						{
							continue;
						}
						bitmap.recycle();
						bitmap = null;
					}
				}
			}
			bitmaps.clear();
			bitmaps = null;
			System.gc();
		}
	}	
	

	private Context context;
	private String  baseDir;		
    private Hashtable sizes;
	private Hashtable bitmaps;
}
