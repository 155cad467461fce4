package bank;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.ow2.dsrg.fm.envgen.CodeGenerator;
import org.ow2.dsrg.fm.envgen.EnvDescriptor;
import org.ow2.dsrg.fm.origbp.node.AlternativeNode;
import org.ow2.dsrg.fm.origbp.node.AndParallelNode;
import org.ow2.dsrg.fm.origbp.node.EventNode;
import org.ow2.dsrg.fm.origbp.node.NullNode;
import org.ow2.dsrg.fm.origbp.node.RepetitionNode;
import org.ow2.dsrg.fm.origbp.node.SequenceNode;
import org.ow2.dsrg.fm.origbp.node.TreeNode;

/**
 * The library's example: generates the environment of the component bank.Bank into the folder
 * given as the argument, then prints the names map and the main class to run.
 */
public class Example
{
	/**
	 * Describes bank.Bank, whose environment follows the protocol
	 * !account.deposit^ ; ?audit.record^ ; (!account.balance^ + NULL) ; (!account.deposit^)* ;
	 * (!account.balance^ | !account.deposit^)
	 */
	public static EnvDescriptor describe(String destDir)
	{
		EnvDescriptor desc = new EnvDescriptor();
		desc.componentName = "bank.Bank";
		desc.implClass = "bank.BankImpl";
		desc.valueSetsClass = "bank.BankValues";
		desc.destDir = destDir;
		desc.providedItfs = new LinkedHashMap();
		desc.providedItfs.put("account", "bank.Account");
		desc.requiredItfs = new LinkedHashMap();
		desc.requiredItfs.put("audit", "bank.Audit");
		desc.requiredItfs.put("backup", "bank.Audit");
		
		// Every node of one event carries the same index.
		TreeNode deposit = new EventNode("!account.deposit^", 1);
		TreeNode balance = new EventNode("!account.balance^", 2);
		desc.envProtocolNode = new SequenceNode(new TreeNode[] {
			deposit,
			// Waits until the component has recorded the deposit in its audit log.
			new EventNode("?audit.record^", 3),
			new AlternativeNode(new TreeNode[] { balance, new NullNode() }),
			new RepetitionNode(deposit),
			new AndParallelNode(new TreeNode[] { balance, deposit })
		});
		desc.triggerEvents = new HashSet();
		desc.triggerEvents.add("audit.record");
		
		return desc;
	}
	
	public static void main(String[] args) throws Exception
	{
		EnvDescriptor desc = describe(args[0]);
		CodeGenerator generator = new CodeGenerator();
		System.out.println(generator.generate(desc));
		System.out.println(generator.getMainClassName(desc.componentName));
	}
}
