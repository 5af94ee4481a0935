// data element interface
public interface Callback {

	public void onSelect(int position);	// event: onSelect -> position of element that was chosen
	public void onText(String line);	// event: onText -> new text input
	public void onAction();
	public void onToggle(int index, boolean state);	// event: onToggle -> position of toggle, change state 

}
