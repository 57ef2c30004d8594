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
	

	SoundEvent(SequenceEffect ef) { this.ef = ef; }
	
	
	public final void rewind()
	{		
		received = startFrame;
		// Count starts at -1, so loop 0 still gives one full pass before advance() returns -1.
		// A negative loop never ends.
		count = -1;
		step = 1;		
	}
	
    public final void start()
    {
        rewind();
        received = startFrame + Utils.nextRandom(endFrame - startFrame + 1);        
    }
	
	public final int currentFrame()
	{
		return received;
	}
	
	/**
	 * Without reverse the value wraps from endFrame to startFrame; with it, the value bounces between both
	 * ends. Each wrap or bounce counts as one pass.
	 */
	public final int advance()
	{
		received += step;
		if ( reverse )
		{			
			if ( received < startFrame || received > endFrame )
			{
				count++;
				if ( received < startFrame )
				{
					received = Math.min(startFrame + 1, endFrame);
					step = 1;
				}
				else if ( received > endFrame )
				{
					received = Math.max(endFrame - 1, startFrame);
					step = -1;
				}
			}
		}
		else if ( received > endFrame )
		{
			count++;
			received = startFrame;			
		}						
		if ( loop >= 0 && count >= loop )
			return -1;						
		return received;
	}
	
	private SequenceEffect  ef;
	private int         	received;	
	private int         	step;
    private int             count;
}
