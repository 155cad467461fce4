package bank;

/**
 * The interface that the example component provides.
 */
public interface Account
{
	public void deposit(String who, int amount);
	
	public int balance();
}
