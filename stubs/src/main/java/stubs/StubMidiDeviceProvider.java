/*
 * Stand-in for MIDI hardware, which these machines lack. Not part of the program: it lists a pair
 * of stand-in ports with Java Sound, found by Device.initialize like any port.
 */
package stubs;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StubMidiDeviceProvider extends MidiDeviceProvider {

	private static final StubMidiPort[] PORTS = { new StubMidiPort(true), new StubMidiPort(false) };

	@Override
	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { PORTS[0].getDeviceInfo(), PORTS[1].getDeviceInfo() };
	}

	@Override
	public MidiDevice getDevice(MidiDevice.Info info) {
		for (StubMidiPort port : PORTS) {
			if (port.getDeviceInfo() == info)
				return port;
		}
		throw new IllegalArgumentException("Unknown device: " + info);
	}
}
