// interface containing functions for handling "Inner-Active" advertisements
public interface AdListener 
{
	public void inneractiveOnFailedToReceiveAd();
	public void inneractiveOnClickAd();
	public void inneractiveOnSkipAd();
}
