package infire.leg.model.slideshow;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class SequenceEffect extends Effect
{
  private Hashtable<Integer, Vector<SoundEvent>>
	eventsByAction = new Hashtable<Integer, Vector<SoundEvent>>();
  private SoundEvent currentEvent = null;
  private int        frameCount = 0;
  private long       lastFrameTime;

  public SequenceEffect(String id)
  {
    super(id);
  }

  private boolean startEvent(SoundEvent pick, int flag)
  {
    boolean played = false;
    if (pick != null)
    {
      played = true;
      currentEvent = pick;
      currentEvent.start();
      if (currentEvent.sound != null
    	&& currentEvent.sound.length() > 0
    	&& !isFlagAllowed(flag))
      {
    	  float pitch = currentEvent.soundPitch;
    	  if (pitch == 0.0f)
    	  {
    	    Random r = new Random(System.currentTimeMillis());
    	    pitch = 0.5f + r.nextFloat();
    	    pitch = pitch + (r.nextFloat() / 2);
    	  }
    	SoundManager sndMgr = engine.getSoundManager();
    	if (sndMgr != null)
    	  sndMgr.play(currentEvent.sound,
    			                     currentEvent.soundLoop,
    			                     pitch);
      }
    }
    return played;
  }

  // Picks a random event for the action, weighted by each event's weight.
  private SoundEvent pickWeightedEvent(int action)
  {
    SoundEvent chosenEvent;
    Vector<SoundEvent> events
      = eventsByAction.get(new Integer(action));
    if (events != null)
    {
      int index = 0;
      int totalweight = 0;
      for (index = 0; index < events.size(); index++)
      {
        totalweight += events.get(index).weight;
      }

      Random r = new Random(System.currentTimeMillis());
      int choice = r.nextInt(totalweight) + 1;

      int pick = -1;

      int upper = 0;
      int lower = 0;
      for (pick = 0; pick < events.size(); pick++)
      {
        lower = upper;
        upper += events.get(pick).weight;

        if (choice > lower && choice <= upper)
        {
          break;
        }
      }

      if (pick >= 0 && pick < events.size())
      {
        chosenEvent = events.get(pick);
      }
      else
      {
        chosenEvent = null;
      }
    }
    else
    {
      chosenEvent = null;
    }

    return chosenEvent;
  }

  @Override
  public final void prepare()
  {
    if (currentEvent != null)
    {
      currentEvent.endFrame = frameCount - 1;
      Vector<SoundEvent> events
        = eventsByAction.get(new Integer(currentEvent.action));
      if (events == null)
      {
        events = new Vector<SoundEvent>();
      }

      events.add(currentEvent);
      eventsByAction.put(new Integer(currentEvent.action),
    		             events);
    }

    currentEvent = pickWeightedEvent(0);
    if (currentEvent != null)
      currentEvent.rewind();
  }

  @Override
  public final void draw(Canvas c, Paint paint)
  {
    if ((!enabled) || currentEvent == null)
    {
      return;
    }

    Frame f = selectFrame(currentEvent.currentFrame());
    if (f != null)
    {
      drawFrame(f, c);
    }
  }

  @Override
  public final boolean isFlagAllowed(int flag)
  {
	  return (OslwEngine.soundFlags & flag) == 0;
  }
  
  @Override
  public final boolean onTouchDown(int touchDownX, int touchDownY)
  {
    boolean played = false;
    super.onTouchDown(touchDownX, touchDownY);
    played = startEvent(pickWeightedEvent(1), 1);
    return played;
  }

  @Override
  public final boolean onTouchUp(int touchDownX, int touchDownY)
  {
    boolean played = false;
    super.onTouchUp(touchDownX, touchDownY);
    played = startEvent(pickWeightedEvent(2), 2);
    return played;
  }

  @Override
  public final boolean onTouchCancel()
  {
    boolean played = false;
    super.onTouchCancel();
    played = startEvent(pickWeightedEvent(1), 4);
    return played;
  }

  @Override
  public final boolean parseTag(String name,
                                XmlPullParser xpp)
  {
	boolean handled = false;

	try
	{
      if ("event".equalsIgnoreCase(name))
      {
        if (currentEvent != null)
        {
          currentEvent.endFrame = frameCount - 1;
       	  Vector<SoundEvent> events
       	    = eventsByAction.get(new Integer(currentEvent.action));
       	  if (events == null)
       	  {
       	    events = new Vector<SoundEvent>();
       	  }
       	  events.add(currentEvent);
       	  eventsByAction.put(new Integer(currentEvent.action),
       			             events);
        }
        currentEvent = new SoundEvent(this);
        currentEvent.action
    	  = Integer.parseInt(xpp.getAttributeValue(null, "action"));
        currentEvent.loop
    	  = Integer.parseInt(xpp.getAttributeValue(null, "loop"));
        currentEvent.weight 
	      = Integer.parseInt(xpp.getAttributeValue(null, "weight"));
        currentEvent.reverse 
	      = "1".equals(xpp.getAttributeValue(null, "reverse"));
        currentEvent.sound
          = xpp.getAttributeValue(null, "sound");
        currentEvent.soundLoop = 0;
        currentEvent.soundPitch = 0.0f;

        try
        {
          currentEvent.soundLoop
            = Integer.parseInt(xpp.getAttributeValue(null, "soundloop"));
        }
        catch (Exception ex)
        {
          // Do nothing.
        }

        try
        {
          currentEvent.soundPitch
            = Float.parseFloat(xpp.getAttributeValue(null, "soundpitch"));
        }
        catch (Exception ex)
        {
          // Do nothing.
        }

        currentEvent.startFrame = frameCount;

        handled = true;
      }
      else if ("frame".equalsIgnoreCase(name))
      {
        Frame frame = new Frame(this, frameCount, xpp);
        String delayStr = xpp.getAttributeValue(null, "delay");
  	    frame.setAttribute("delay", delayStr == null ? "0" : delayStr);
        if (frame.getImage() != null)
        {
          addFrame(frame);
          frameCount++;
        }
        handled = true;
      }
    }
    catch (Exception ex)
    {
      handled = false;
    }

    return handled;
  }

  public final boolean hasEvent()
  {
    return pickWeightedEvent(1) != null;
  }

  @Override
  public final void tick()
  {
    super.tick();
    if (enabled && currentEvent != null)
    {
      Frame f = selectFrame(currentEvent.currentFrame());

      if (f == null)
      {
        if (currentEvent.advance() < 0)
        {
          // The sequence has completed, go on to next.
          currentEvent = pickWeightedEvent(0);
          if (currentEvent != null)
            currentEvent.start();
        }
      }
      else
      {
        String delayStr = f.getAttribute("delay");
    	if (lastFrameTime == 0)
    	{
    	  lastFrameTime = System.currentTimeMillis();
    	}
    	else
    	{
    	  if (System.currentTimeMillis() - lastFrameTime
    		  > Integer.parseInt(delayStr))
          {
            if (currentEvent.advance() < 0)
            {
              // The sequence has completed, go on to next, if there is one.
              currentEvent = pickWeightedEvent(0);
              if (currentEvent == null)
                return;
              currentEvent.start();
            }

            selectFrame(currentEvent.currentFrame());
            lastFrameTime = System.currentTimeMillis();
          }
    	}
      }
    }
  }
}
