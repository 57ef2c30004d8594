package infire.leg.model.slideshow;

import android.graphics.drawable.GradientDrawable;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class GradientEffect extends Effect
{
  private GradientDrawable gradient;
  private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
  private Vector<Integer> colors = new Vector<Integer>();

  public GradientEffect(String id)
  {
    super(id);
  }

  @Override
  public final void prepare()
  {
    if (!enabled)
    {
      return;
    }

    if (colors.size() == 0)
    {
      colors.add(new Integer(0));
      colors.add(new Integer(0));
    }
    else if (colors.size() == 1)
    {
      colors.add(colors.get(0));
    }

    int[] colorIntList = new int[colors.size()];

    for (int index = 0; index < colors.size(); index++)
    {
      colorIntList[index] = colors.get(index).intValue() | 0xFF000000;
    }

    gradient
      = new GradientDrawable(orientation,
                             colorIntList);

    gradient.setSize(width, height);

    Frame frame = new Frame(this,
    		                0,
    		                gradient,
                            0, 0,
                            width, height);

    addFrame(frame);
  }

  @Override
  public final boolean parseTag(String name,
                                XmlPullParser xpp)
  {
    boolean handled = false;

    if ("color".equalsIgnoreCase(name))
    {
      String value = xpp.getAttributeValue(null, "value");
      colors.add(Integer.decode(value));
      handled = true;
    }
    else if ("direction".equalsIgnoreCase(name))
    {
      String value = xpp.getAttributeValue(null, "value");
      if ("l_r".equalsIgnoreCase(value))
      {
        orientation
          = GradientDrawable.Orientation.LEFT_RIGHT;
      }
      else if ("t_b".equalsIgnoreCase(value))
      {
        orientation
          = GradientDrawable.Orientation.TOP_BOTTOM;
      }
      else if ("tr_bl".equalsIgnoreCase(value))
      {
        orientation
          = GradientDrawable.Orientation.TR_BL;
      }
      else if ("tl_br".equalsIgnoreCase(value))
      {
        orientation
        = GradientDrawable.Orientation.TL_BR;
      }
      handled = true;
    }

    return handled;
  }
}
