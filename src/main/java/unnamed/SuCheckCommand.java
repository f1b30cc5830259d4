package unnamed;

/** A command (program and arguments) for IxberiaServiceClient.hasCommandOutput to run. */
public final class SuCheckCommand {
	public final String[] command;

	public SuCheckCommand(String... command) {
		this.command = command;
	}
}
