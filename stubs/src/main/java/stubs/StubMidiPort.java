/*
 * Stand-in for MIDI hardware, which these machines lack. The input port reads lines such as
 * "on 60 100" and "off 60" from standard input and sends them as note messages; the output port
 * prints each message it gets as "command channel data1 data2" on standard output.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

/**
 * An input port starts a single daemon reader thread the first time it is opened, and that thread
 * passes each parsed line to every transmitter's receiver while the port is open. An output port
 * hands out receivers that print short messages and ignore their time stamps. Closing a port only
 * clears its lists and the open flag, and the reader thread keeps running.
 */
public class StubMidiPort implements MidiDevice {

	private final boolean input;
	private final Info info;
	private final List<Transmitter> transmitters = new CopyOnWriteArrayList<Transmitter>();
	private final List<Receiver> receivers = new CopyOnWriteArrayList<Receiver>();
	private volatile boolean open;
	private Thread reader;

	public StubMidiPort(boolean input) {
		this.input = input;
		this.info = new Info(input ? "Stand-in MIDI input" : "Stand-in MIDI output", "Norrotor",
				"Stand-in MIDI port", "1.0") {
		};
	}

	public Info getDeviceInfo() {
		return info;
	}

	public synchronized void open() {
		open = true;
		// One reader for the life of the program, so reopening does not compete for the lines.
		if (input && reader == null) {
			reader = new Thread() {
				public void run() {
					readInput();
				}
			};
			reader.setDaemon(true);
			reader.start();
		}
	}

	public void close() {
		open = false;
		transmitters.clear();
		receivers.clear();
	}

	public boolean isOpen() {
		return open;
	}

	public long getMicrosecondPosition() {
		return -1;
	}

	public int getMaxReceivers() {
		return input ? 0 : -1;
	}

	public int getMaxTransmitters() {
		return input ? -1 : 0;
	}

	public Receiver getReceiver() throws MidiUnavailableException {
		if (input)
			throw new MidiUnavailableException("An input port has no receivers.");
		Receiver receiver = new Receiver() {
			public void send(MidiMessage message, long timeStamp) {
				if (open && message instanceof ShortMessage) {
					ShortMessage m = (ShortMessage) message;
					System.out.println(m.getCommand() + " " + m.getChannel() + " " + m.getData1() + " "
							+ m.getData2());
				}
			}

			public void close() {
				receivers.remove(this);
			}
		};
		receivers.add(receiver);
		return receiver;
	}

	public List<Receiver> getReceivers() {
		return receivers;
	}

	public Transmitter getTransmitter() throws MidiUnavailableException {
		if (!input)
			throw new MidiUnavailableException("An output port has no transmitters.");
		Transmitter transmitter = new Transmitter() {
			private Receiver receiver;

			public void setReceiver(Receiver receiver) {
				this.receiver = receiver;
			}

			public Receiver getReceiver() {
				return receiver;
			}

			public void close() {
				transmitters.remove(this);
			}
		};
		transmitters.add(transmitter);
		return transmitter;
	}

	public List<Transmitter> getTransmitters() {
		return transmitters;
	}

	private void readInput() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] words = line.trim().split("\\s+");
				try {
					ShortMessage message = new ShortMessage();
					if (words[0].equals("on"))
						message.setMessage(ShortMessage.NOTE_ON, 0, Integer.parseInt(words[1]),
								words.length > 2 ? Integer.parseInt(words[2]) : 100);
					else if (words[0].equals("off"))
						message.setMessage(ShortMessage.NOTE_OFF, 0, Integer.parseInt(words[1]), 0);
					else
						continue;
					for (Transmitter t : transmitters) {
						if (open && t.getReceiver() != null)
							t.getReceiver().send(message, -1);
					}
				} catch (InvalidMidiDataException | RuntimeException e) {
					System.err.println("Not a note: " + line);
				}
			}
		} catch (IOException e) {
			// standard input closed
		}
	}
}
