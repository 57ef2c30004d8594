package infire.leg.model.slideshow;

final class SoundEvent 
{
	public String label;	
	public int min;
	public int max;
	public int priority;
    public int start;
    public int repeatCount;
	public int index;

    public boolean pingPong;
    public float scale;
	

	SoundEvent(SequenceEffect ef) { this.ef = ef; }
	
	
	public final void reset()
	{		
		received = min;
		// Count starts at -1, so repeatCount 0 still gives one full pass before next() returns -1.
		// A negative repeatCount never ends.
		count = -1;
		step = 1;		
	}
	
    public final void randomize()
    {
        reset();
        received = min + EngineUtils.nextRandom(max - min + 1);        
    }
	
	public final int current()
	{
		return received;
	}
	
	/**
	 * Without pingPong the value wraps from max to min; with it, the value bounces between both
	 * ends. Each wrap or bounce counts as one pass.
	 */
	public final int next()
	{
		received += step;
		if ( pingPong )
		{			
			if ( received < min || received > max )
			{
				count++;
				if ( received < min )
				{
					received = min;					
					step = 1;
				}
				else if ( received > max )
				{
					received = max;					
					step = -1;
				}
			}
		}
		else if ( received > max )
		{
			count++;
			received = min;			
		}						
		if ( repeatCount >= 0 && count >= repeatCount )
			return -1;						
		return received;
	}
	
	private SequenceEffect  ef;
	private int         	received;	
	private int         	step;
    private int             count;
}
