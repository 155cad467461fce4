package bank;

/**
 * A log of deposits, which the example component requires twice: as "audit" and as "backup".
 */
public interface Audit
{
	public void record(String entry);
	
	public int size();
}
