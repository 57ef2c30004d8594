package infire.leg.model.slideshow;

final class SoundEvent 
{
	public String sound;	
	public int startFrame;
	public int endFrame;
	public int weight;
    public int soundLoop;
    public int loop;
	public int action;

    public boolean reverse;
    public float soundPitch;
	

	SoundEvent(SequenceEffect effect) { this.effect = effect; }
	
	
	public final void rewind()
	{		
		frame = startFrame;
		// Count starts at -1, so loop 0 still gives one full pass before advance() returns -1.
		// A negative loop never ends.
		count = -1;
		step = 1;		
	}
	
    public final void start()
    {
        rewind();
        frame = startFrame + Utils.nextRandom(endFrame - startFrame + 1);        
    }
	
	public final int currentFrame()
	{
		return frame;
	}
	
	/**
	 * Without reverse the value wraps from endFrame to startFrame; with it, the value bounces between both
	 * ends. Each wrap or bounce counts as one pass.
	 */
	public final int advance()
	{
		frame += step;
		if ( reverse )
		{			
			if ( frame < startFrame || frame > endFrame )
			{
				count++;
				if ( frame < startFrame )
				{
					frame = Math.min(startFrame + 1, endFrame);
					step = 1;
				}
				else if ( frame > endFrame )
				{
					frame = Math.max(endFrame - 1, startFrame);
					step = -1;
				}
			}
		}
		else if ( frame > endFrame )
		{
			count++;
			frame = startFrame;			
		}						
		if ( loop >= 0 && count >= loop )
			return -1;						
		return frame;
	}
	
	private SequenceEffect  effect;
	private int         	frame;	
	private int         	step;
    private int             count;
}
