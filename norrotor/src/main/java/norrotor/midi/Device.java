package norrotor.midi;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

/**
 * Static registry filled by initialize(). Both lists stay empty until it runs. A device that can
 * both send and receive is put in both lists.
 */
public class Device {
    private static List<MidiDevice> inputDevices = new ArrayList<MidiDevice>();
    private static List<MidiDevice> outputDevices = new ArrayList<MidiDevice>();

    /**
     * Power up MIDI subsystem.
     */
    public static void initialize() {
        MidiDevice device;

        MidiDevice.Info[] info = MidiSystem.getMidiDeviceInfo();

        // Synthesizer and Sequencer instances are dropped below, so only external or port-style
        // devices are listed.
        for (MidiDevice.Info deviceInfo : info) {
            device = null;

            // Try to obtain a device
            try {
                device = MidiSystem.getMidiDevice(deviceInfo);
            }
            catch (MidiUnavailableException e) {
                // Cannot obtain device
            }

            // Skip devices that could not be obtained
            if (device == null) {
                continue;
            }

            // These two inbuilt synthesizer / sequencer is unwanted
            if (device instanceof Synthesizer ||
                device instanceof Sequencer)
            {
                continue;
            }

            // If it is a regular input device, add to proper device list
            if (device.getMaxTransmitters() != 0) {
                inputDevices.add(device);
            }

            // If it is a regular output device, add to proper device list
            if (device.getMaxReceivers() != 0) {
                outputDevices.add(device);
            }
        }
    }

    /**
     * Get all regular inbuilt MIDI input devices
     * @return all regular inbuilt MIDI input devices
     */
    public static List<MidiDevice> getInDevices() {
        // Returns the list field itself, so changes a caller makes show up here.
        return inputDevices;
    }

    /**
     * Get all regular inbuilt MIDI output devices
     * @return all regular inbuilt MIDI output devices
     */
    public static List<MidiDevice> getOutDevices() {
        return outputDevices;
    }

    /**
     * Get an input MidiDevice by name
     * @param name name of the desired MidiDevice
     * @return the requested device, null if desired device is not found
     */
    public static MidiDevice getInputByName(String name) {
        return getDeviceByName(inputDevices, name);
    }

    /**
     * Get an output MidiDevice by name
     * @param name name of the desired MidiDevice
     * @return the requested device, null if desired device is not found
     */
    public static MidiDevice getOutputByName(String name) {
        return getDeviceByName(outputDevices, name);
    }

    /**
     * Get a MidiDevice by name
     * @param list list to search for the desired device
     * @param name name of the desired MidiDevice
     * @return the requested MidiDevice, null if desired device is not found
     */
    private static MidiDevice getDeviceByName(List<MidiDevice> list, String name) {
        for (MidiDevice dev : list) {
            // Exact, case-sensitive match. If several devices share a name, the first in discovery
            // order wins.
            if (dev.getDeviceInfo().getName().equals(name)) {
                return dev;
            }
        }
        return null;
    }
}
