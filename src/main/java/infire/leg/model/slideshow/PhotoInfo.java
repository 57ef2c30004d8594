/*
 * Holds one photo's metadata and an optional bitmap, with getters for all fields except subtitle.
 * The full constructor takes geometry, tag and flags but leaves the bitmap null until setBitmap is
 * called. The short constructor takes a bitmap and sets geometry to zero and every flag to false.
 */
package infire.leg.model.slideshow;

import android.graphics.Bitmap;

public final class PhotoInfo 
{
    public PhotoInfo( String key, String title, String subtitle, String detail, 
                      int width, int height, int offsetX, int offsetY, 
                      String tag, boolean hidden, boolean locked, boolean visible )
    {
        this.key            = key;
        this.title          = title;
        this.subtitle       = subtitle;
        this.detail         = detail;
        this.width          = width;
        this.height         = height;
        this.offsetX        = offsetX;
        this.offsetY        = offsetY;
        this.tag            = tag;
        this.hidden         = hidden;
        this.locked         = locked;
        this.visible        = visible;
    }
    
    /**
     * The tag is not assigned by this constructor, so getTag returns null for photos built this
     * way.
     */
    public PhotoInfo( String key, String title, String subtitle, String detail, Bitmap bitmap )    
    {
        this.key            = key;
        this.title          = title;
        this.subtitle       = subtitle;
        this.detail         = detail;
        this.width          = 0;
        this.height         = 0;
        this.offsetX        = 0;
        this.offsetY        = 0;
        this.bitmap         = bitmap;
        this.hidden         = false;
        this.locked         = false;
        this.visible        = false;
    }

    public final String getKey()            { return key;                       }    
    /**
     * This is the only way to attach a bitmap to a photo built with the full constructor, and it
     * also replaces a bitmap passed to the short constructor.
     */
    public final void setBitmap(Bitmap bitmap) { this.bitmap = bitmap;          }

    public final String     getTitle()      { return title;                     }
    public final String     getDetail()     { return detail;                    }
    public final int        getWidth()      { return width;                     }
    public final int        getOffsetY()    { return offsetY;                   }
    public final int        getHeight()     { return height;                    }
    public final int        getOffsetX()    { return offsetX;                   }
    public final boolean    isHidden()      { return hidden;                    }
    public final boolean    isLocked()      { return locked;                    }
    public final boolean    isVisible()     { return visible;                   }
    public final String     getTag()        { return tag;                       }
    public final Bitmap     getBitmap()     { return bitmap;                    }    
    /**
     * Public and mutable, and not set by either constructor, so it starts false until a caller
     * assigns it.
     */
    public boolean          enabled         = false;

    /**
     * These initial values are overwritten by both constructors, except tag and bitmap, which each
     * constructor leaves unset.
     */
    private String          key             = "";
    private String          title           = "";
    private String          subtitle        = "";
    private String          detail          = "";
    private int             width           = 0;
    private int             height          = 0;
    private int             offsetX         = 0;
    private int             offsetY         = 0;    
    private String          tag;
    private boolean         hidden          = false;
    private boolean         locked          = false;
    private boolean         visible         = false;
    private Bitmap          bitmap          = null;
}
