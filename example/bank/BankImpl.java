package bank;

import org.objectweb.dsrg.sofa.SOFAClient;
import org.objectweb.dsrg.sofa.SOFARunnable;
import org.objectweb.dsrg.sofa.SOFAStoppable;

/**
 * The example component: an account that records each deposit in its audit and backup logs. It
 * prints each call it gets.
 */
public class BankImpl implements Account, SOFAClient, SOFARunnable, SOFAStoppable
{
	private Audit audit = null;
	
	private Audit backup = null;
	
	private int total = 0;
	
	public void setRequired(String name, Object iface)
	{
		if (name.equals("audit")) audit = (Audit) iface;
		if (name.equals("backup")) backup = (Audit) iface;
	}
	
	public void start()
	{
		System.out.println("start");
	}
	
	public synchronized void deposit(String who, int amount)
	{
		System.out.println("deposit " + who + " " + amount);
		total = total + amount;
		audit.record(who + " " + amount);
		backup.record(who + " " + amount);
	}
	
	public synchronized int balance()
	{
		System.out.println("balance " + total + ", audit size " + audit.size());
		return total;
	}
	
	public void stopping()
	{
		System.out.println("stopping");
	}
	
	public void stop()
	{
		System.out.println("stop");
	}
}
