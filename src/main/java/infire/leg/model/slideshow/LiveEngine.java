/*
 * Wallpaper engine that drives the renderer held by its LiveService. Frames come from drawFrame,
 * which draws when the renderer is ready, otherwise shows a network error, a warning text or load
 * progress, and always ends by calling scheduleDraw to post drawTask on the service handler again.
 * While the renderer is neither ready nor loading, drawFrame starts a loader thread whose run()
 * reloads it and then starts the accelerometer. Layout state such as view size, scaled size and
 * offsets lives in static OslwEngine fields that onSurfaceChanged and onOffsetsChanged update. The
 * visible flag gates drawing and sensor use, and taps reaching onCommand are resolved with the
 * coordinates saved by onTouchEvent.
 */
package infire.leg.model.slideshow;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

final class LiveEngine extends WallpaperService.Engine implements SensorListener, GestureDetector.OnGestureListener, Runnable             
{
	public LiveEngine(LiveService service) 
	{
		service.super();
		this.service = service;
	}

	public final void onOffsetsChanged( float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPxOffset, int yPxOffset) 
	{
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPxOffset, yPxOffset);    
		// Offsets are only recomputed when the scaled image differs from the view; a smaller axis
		// is centered, and a larger one is panned or cropped.
		if ( OslwEngine.scaledWidth != OslwEngine.viewWidth || OslwEngine.scaledHeight != OslwEngine.viewHeight )
		{
			if ( OslwEngine.viewWidth >= OslwEngine.scaledWidth )
				OslwEngine.offsetX = (OslwEngine.viewWidth - OslwEngine.scaledWidth) / 2;
			else
				OslwEngine.offsetX = (int)((OslwEngine.scaledWidth - OslwEngine.viewWidth) * (xOffset) * -1);                
			if ( OslwEngine.viewHeight >= OslwEngine.scaledHeight )
				OslwEngine.offsetY = (OslwEngine.viewHeight - OslwEngine.scaledHeight) / 2;
			else
			{	
				int s = (OslwEngine.scaledHeight - OslwEngine.viewHeight) / 2;
				// Crops half the excess, or the whole excess when landscapeMode is 1; for example,
				// scaled height 1000 and view height 800 give s = 100, so offsetY is -100 with
				// landscapeMode 0 and -200 with landscapeMode 1.
				OslwEngine.offsetY = 0 - s - (s * OslwEngine.landscapeMode);
			}
			OslwEngine.offsetRatioX = xOffset;
			OslwEngine.offsetRatioY = yOffset;
		}				
		// Converts the scroll fraction into a page index times the view width; for example,
		// xOffset 0.5 with step 0.25 is page 2, which at width 480 gives shiftX = -960.
		OslwEngine.shiftX = (int)(xOffset / xOffsetStep * OslwEngine.viewWidth) * -1;        
		OslwEngine.screenMode = (int)(yOffset / yOffsetStep * OslwEngine.viewHeight) * -1;
		// Redraws immediately so the new offsets show without waiting for the next paced frame.
		scheduleDraw(0);
	}  
	
    public final void onCreate(SurfaceHolder surfaceHolder) 
    {
        super.onCreate(surfaceHolder);
        // Touch events must be enabled for onTouchEvent to receive the coordinates that onCommand
        // later uses for taps.
        setTouchEventsEnabled(true);        
        service.paused = isPreview();
        reloadCounter = -10;
    }

    public final void onTouchEvent(MotionEvent event) 
    {
        // The coordinates are written under the surface holder lock, which is the same lock
        // drawFrame holds while drawing.
        synchronized (getSurfaceHolder()) 
        {
        	touchX = (int)event.getX();
        	touchY = (int)event.getY();
        }   
        try
        {
            // Blocks the calling thread for 16 ms after every touch event, which limits how fast
            // touch events are processed.
            Thread.sleep(16);	
        }
        catch ( Exception ex ) {}
    }
	
    final void scheduleDraw( long delayTime ) 
    {
        // Removing any pending drawTask first keeps at most one draw queued; while invisible
        // nothing is posted, so the draw loop stops until scheduleDraw is called again while
        // visible.
        this.service.handler.removeCallbacks(drawTask);
        if ( visible ) 
            this.service.handler.postDelayed(drawTask, delayTime);
    }  

    /**
     * Draws one frame (or a status message while loading) and schedules the next one.
     */
    static void drawFrame( LiveEngine engine )
    {
        long startTime = System.currentTimeMillis();
        if ( engine.visible )
        {
            // Branches in order: ready renderer draws, no network shows the error text, a missing
            // default shows a warning, otherwise the renderer is loaded or load progress is shown.
            if ( engine.service.renderer.isReady() )
            {
                SurfaceHolder holder = engine.getSurfaceHolder();
                Canvas canvas = null;
                try
                {
                    canvas = holder.lockCanvas();
                    if ( canvas != null )
                    {
                        synchronized ( holder )
                        {
                            engine.service.renderer.draw(canvas);
                        }
                    }
                }
                finally
                {
                    // Unlocking in finally posts the canvas even if the renderer throws, so the
                    // surface is not left locked.
                    if ( canvas != null )
                        holder.unlockCanvasAndPost(canvas);
                }
            }
            else if ( !Utils.checkNetwork(false) )
                Utils.drawMessage(engine.service.getApplicationContext(), engine.paint, engine.getSurfaceHolder(), engine.service.getString(R.string.errio));
            else
            {
                if ( OslwEngine.isDefaultMissing() )
                {
                    SurfaceHolder holder = engine.getSurfaceHolder();
                    Canvas canvas = null;
                    try
                    {
                        canvas = holder.lockCanvas();
                        if ( canvas != null )
                        {
                            synchronized ( holder )
                            {
                                engine.paint.setStyle(Paint.Style.FILL);
                                engine.paint.setStrokeWidth(3.0f);
                                engine.paint.setColor(Color.WHITE);
                                engine.paint.setTextSize(25.0f);
                                engine.paint.setAntiAlias(true);
                                // The warning text starts one third down the view and is wrapped
                                // and centered to the full view width.
                                int textTop = OslwEngine.viewHeight / 3;
                                engine.paint.getFontMetrics();
                                StaticLayout layout = new StaticLayout(engine.service.getString(R.string.photo_web_warn),
                                        new TextPaint(engine.paint), OslwEngine.viewWidth, Layout.Alignment.ALIGN_CENTER, 1.2f, 1.2f, true);
                                canvas.save();
                                canvas.translate(0.0f, textTop);
                                layout.draw(canvas);
                                canvas.restore();
                            }
                        }
                    }
                    finally
                    {
                        if ( canvas != null )
                            holder.unlockCanvasAndPost(canvas);
                    }
                    long elapsed = System.currentTimeMillis() - startTime;
                    // Pacing targets one frame per 1000 / fps ms minus the time already spent; for
                    // example, fps 30 gives 33 ms, and a 10 ms draw leaves a 23 ms delay, with
                    // overruns clamped to 0.
                    long delay = 1000 / OslwEngine.fps - elapsed;
                    engine.scheduleDraw(delay < 0 ? 0 : delay);
                    // Returning here skips the loader start, so nothing loads while the default is
                    // missing.
                    return;
                }
                // A Thread cannot be started twice, so each load creates a new one; the initial
                // loaderThread is never started, so it is not alive on the first check.
                if ( !engine.service.renderer.isLoading() && !engine.loaderThread.isAlive() )
                {
                    LiveService.sInitialized = true;
                    engine.loaderThread = new Thread(engine);
                    engine.loaderThread.start();
                    LiveService.sInitialized = false;
                }
                else
                    Utils.drawMessage(engine.service.getApplicationContext(), engine.paint, engine.getSurfaceHolder(),
                            engine.service.getString(R.string.loadlwp) + OslwEngine.loadProgress + "%");
            }
        }
        long elapsed = System.currentTimeMillis() - startTime;
        long delay = 1000 / OslwEngine.fps - elapsed;
        engine.scheduleDraw(delay < 0 ? 0 : delay);
    }
  
    public final boolean	onDown(MotionEvent e) 
    {
    	return false;
    }

    public final boolean	onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
    {
    	return false;
    }

    public final void	onLongPress(MotionEvent e) 
    {    	
    }

    public final boolean	onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
    {    
    	return false;    	
    }

    public final void	onShowPress(MotionEvent e)
    {
    }

    public final boolean	onSingleTapUp(MotionEvent e) 
    {
    	return false;
    }			
     
	public final void onAccuracyChanged(int sensor, int accuracy) 
	{		
	}

	public final void onSensorChanged(int sensor, float[] values) 
	{
		if ( sensor == SensorManager.SENSOR_ACCELEROMETER ) 
		{
		    long t = System.currentTimeMillis();
			// Readings are taken at most once per 100 ms; because lastSensorTime starts at -1, the
			// first dt is about the full clock value, which makes its v close to zero.
			if ( t - lastSensorTime > 100 ) 
			{
			    long dt = t - lastSensorTime;
			    lastSensorTime = t;			
                accelX = values[0];
                accelY = values[1];
                accelZ = values[2];
                // Measures how fast the sum of the three axes changes per millisecond, scaled by
                // 10000; for example, a sum change of 6 over 100 ms gives 6 / 100 * 10000 = 600,
                // which exceeds 500 and triggers an interaction.
                float v = Math.abs(accelX + accelY + accelZ - prevAccelX - prevAccelY - prevAccelZ) / dt * 10000.0f;
                if ( v > 500 )
                    service.renderer.triggerInteraction();               
                prevAccelX = accelX;
                prevAccelY = accelY;
                prevAccelZ = accelZ;				
			}			
		}
	}

    private synchronized void startSensor()
    {
        // Registration happens once the renderer is ready and has sounds, and only while visible.
        // sensorManager stays set even if registration fails, so this does not retry until stopSensor.
        if ( sensorManager == null )
            if ( visible && service.renderer.isReady() && service.renderer.getSoundCount() > 0 )
            {        
                sensorManager = (SensorManager)service.renderer.getContext().getSystemService(Context.SENSOR_SERVICE);
                boolean status = sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
                if ( !status )
                    sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);            
            }        
    }
    
    private	synchronized void stopSensor()
    {
        // Clearing sensorManager lets a later startSensor register the listener again.
        if ( sensorManager != null )
        {
            sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            sensorManager = null;
        }
    }
	
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
        super.onSurfaceChanged(holder, format, width, height);        
        // The size comparison is taken before the view size is overwritten, so it compares the
        // scaled size with the previous view size.
        boolean same = OslwEngine.scaledWidth == OslwEngine.viewWidth && OslwEngine.scaledHeight == OslwEngine.viewHeight;
        OslwEngine.viewWidth = width;
        OslwEngine.viewHeight = height;
        OslwEngine.offsetX = 0;
        OslwEngine.offsetY = 0;
        if ( !isPreview() )
            if ( service.renderer.isReady() )
            {                
                // If the sizes differed, the vertical offset is recomputed with the same
                // center-or-crop rule as onOffsetsChanged. If they matched, a visible renderer is
                // disposed immediately; otherwise sInitialized is set so that onVisibilityChanged
                // disposes it when the wallpaper becomes visible.
                if ( !same )                                               
                {
                    if ( OslwEngine.viewHeight >= OslwEngine.scaledHeight )
                        OslwEngine.offsetY = (OslwEngine.viewHeight - OslwEngine.scaledHeight) / 2;
                    else                                                    
                    {
                        int offset = (OslwEngine.scaledHeight - OslwEngine.viewHeight) / 2;                          
                        OslwEngine.offsetY = 0 - offset - (offset * OslwEngine.landscapeMode);
                    }
                }
                else
                if ( visible )
                    service.renderer.dispose();
                else
                    LiveService.sInitialized = true;
            }
        scheduleDraw(0);        
    }
	
    public final void onSurfaceCreated(SurfaceHolder holder) 
    {
        super.onSurfaceCreated(holder);
    }
    
    public final void onSurfaceDestroyed(SurfaceHolder holder) 
    {
        super.onSurfaceDestroyed(holder);
        // Clearing visible stops scheduleDraw from posting, and drawFrame does nothing but
        // reschedule, so the draw loop ends.
        visible = false;
        this.service.handler.removeCallbacks(drawTask);      
    }

    public final void onDesiredSizeChanged(int desiredWidth, int desiredHeight) 
    {
    	super.onDesiredSizeChanged(desiredWidth, desiredHeight);
    }

    public final Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) 
	{					
    	if ( service.renderer.isReady() )
    	{	
	    	// A drop is handled at the coordinates passed with the command, while a tap uses
	    	// touchX and touchY stored by onTouchEvent.
	    	if( WallpaperManager.COMMAND_DROP.equals(action) )
	    		service.renderer.onTouchUp(x, y);
	    	else if ( WallpaperManager.COMMAND_TAP.equals(action) )
	    	{
	    		// A tap within 64 px of the right edge and 100 px of the top opens Settings with
	    		// the photo count; any other tap is forwarded to the renderer.
	    		if ( touchX > (OslwEngine.viewWidth - 64) && touchY < 100 )
	    		{
                    service.xSet();
	    			Intent intent = new Intent(service, Settings.class);
	    			intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    			intent.putExtra("photonum", service.renderer.getPhotoCount());
	    			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
	    			// service context, not from an activity.
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    			service.startActivity(intent);
	    		}
	    		else
	    			service.renderer.onTouchDown(touchX, touchY);
	    	}
    	}
		// No result bundle is returned even when resultRequested is true.
		return null;
	}    
    
    public final void onDestroy() 
    {
        super.onDestroy();        
        // Removing the pending draw and unregistering the accelerometer stops both callbacks from
        // reaching a destroyed engine.
        this.service.handler.removeCallbacks(this.drawTask);      
        stopSensor();
    }
    
    public final void onVisibilityChanged(boolean visible) 
    {
        this.visible = visible;        
        if ( visible )
        {
        	// Resets the frame bookkeeping each time the wallpaper becomes visible.
        	lastDrawTime = -1;
        	drawCount = 0;
        	// In preview with a network and no default, the method returns before scheduling a
        	// draw, starting the sensor or calling setElementsInteractive.
        	if ( isPreview() && Utils.checkNetwork(true) && OslwEngine.isDefaultMissing() )        	       
        		return;
            // sInitialized is set by onSurfaceChanged when the surface changed while hidden; the
            // renderer is disposed here so drawFrame reloads it.
            if ( LiveService.sInitialized )
            {
                if ( service.renderer != null )
                    service.renderer.dispose();
                LiveService.sInitialized = false;
            }                
            scheduleDraw(0);                
        }
        else
        {
            service.handler.removeCallbacks(this.drawTask);
        }
        if ( !isPreview() )
        {        	
	        long elapsed = service.renderer.getElapsedSeconds();        	
        	// Playing time is recorded once it exceeds 6 * 3600 = 21600 seconds (six hours), and
        	// the timer then restarts from zero.
        	if ( elapsed > 6 * 3600 )
        	{
        		Utils.recordTime(service.renderer.getCurrentLwpName(), elapsed);
        		service.renderer.resetTimer();        		
        	}
            if ( visible )
                startSensor();
            else
                stopSensor();
        }
        // The interactive state of the renderer's elements follows visibility on every call that
        // does not return early.
        service.renderer.setElementsInteractive(visible);
    }    
    
    public final void stopRendering()
    {
    	service.handler.removeCallbacks(drawTask);    
        // With visible false, later scheduleDraw calls post nothing, so no frame runs after the
        // renderer is disposed.
        visible = false;
        if ( service.renderer != null )
        	service.renderer.dispose();
    }

    /**
     * Body of the loader thread started by drawFrame; it runs off the handler thread.
     */
    public final void run()
    {
        // The name and elapsed time are read before reload, because reload may switch to a
        // different wallpaper and change both values.
        String lwpName = service.renderer.getCurrentLwpName();
        long elapsed = service.renderer.getElapsedSeconds();
        pendingState = service.renderer.reload();
        // A state of 0 from reload is treated as success: outside preview the accelerometer is
        // started, and if the wallpaper name changed, the previous wallpaper's time is recorded.
        if ( !isPreview() && pendingState == 0 )
        {
            startSensor();
            if ( !service.renderer.getCurrentLwpName().equals(lwpName) && lwpName != null )
                Utils.recordTime(lwpName, elapsed);
        }
    }
    
    /**
     * Runnable that scheduleDraw posts to and removes from the service handler.
     */
    private final Runnable drawTask = new WorkerTask(this);
    /**
     * Time of the last accepted accelerometer reading, in ms; -1 makes the first reading pass the
     * 100 ms throttle.
     */
    private long lastSensorTime = -1;        
    LiveService service = null;        
    private SensorManager       sensorManager = null;    
   	Thread loaderThread = new Thread(this);
	private long lastDrawTime = -1;
	private int drawCount = 0;
	private int pendingState;
    /**
     * Written by onVisibilityChanged, onSurfaceDestroyed and stopRendering, and read before every
     * draw post and every sensor registration.
     */
    boolean visible = false;
    Paint paint = new Paint();  
    private int reloadCounter;
    private float accelX;
    private float accelY;
    private float accelZ;
    /**
     * Axis values from the previous accepted reading, used for the change-rate test in
     * onSensorChanged.
     */
    private float prevAccelX;
    private float prevAccelY;
    private float prevAccelZ;
    

    private int touchX, touchY;    
}
