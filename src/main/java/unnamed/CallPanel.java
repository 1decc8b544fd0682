/*
 * Builds the Swing panel for a two-party WebRTC call: video, audio device pickers, mute and
 * result-sharing buttons, and a data channel that carries JSON commands to the peer. The shared
 * RtcSession singleton holds the device lists, media tracks, factory and peer connection, and
 * every method here reads or replaces its fields. Control flows from checkConnectivity into
 * signaling, then back through the SignalingListener callbacks: join, setupPeerConnection,
 * offer/answer and ICE exchange, startLocalMedia. The command builders turn test actions into
 * JSON, and sendMessage sends it as UTF-8 text over the data channel. Teardown runs through
 * closePeerConnection and disconnect.
 */
package unnamed;

import dev.onvoid.webrtc.PeerConnectionFactory;
import dev.onvoid.webrtc.PeerConnectionObserver;
import dev.onvoid.webrtc.RTCAnswerOptions;
import dev.onvoid.webrtc.RTCBundlePolicy;
import dev.onvoid.webrtc.RTCConfiguration;
import dev.onvoid.webrtc.RTCDataChannel;
import dev.onvoid.webrtc.RTCDataChannelBuffer;
import dev.onvoid.webrtc.RTCDataChannelInit;
import dev.onvoid.webrtc.RTCIceCandidate;
import dev.onvoid.webrtc.RTCIceServer;
import dev.onvoid.webrtc.RTCIceTransportPolicy;
import dev.onvoid.webrtc.RTCOfferOptions;
import dev.onvoid.webrtc.RTCRtcpMuxPolicy;
import dev.onvoid.webrtc.RTCRtpReceiver;
import dev.onvoid.webrtc.RTCSdpType;
import dev.onvoid.webrtc.RTCSessionDescription;
import dev.onvoid.webrtc.media.Device;
import dev.onvoid.webrtc.media.DeviceChangeListener;
import dev.onvoid.webrtc.media.MediaDevices;
import dev.onvoid.webrtc.media.MediaStream;
import dev.onvoid.webrtc.media.MediaStreamTrack;
import dev.onvoid.webrtc.media.audio.AudioDevice;
import dev.onvoid.webrtc.media.audio.AudioDeviceModule;
import dev.onvoid.webrtc.media.audio.AudioOptions;
import dev.onvoid.webrtc.media.audio.AudioTrackSource;
import dev.onvoid.webrtc.media.video.VideoCaptureCapability;
import dev.onvoid.webrtc.media.video.VideoDevice;
import dev.onvoid.webrtc.media.video.VideoDeviceSource;
import dev.onvoid.webrtc.media.video.VideoTrack;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CallPanel.
 */
public class CallPanel extends JPanel
		implements SignalingListener, PeerConnectionObserver, DeviceChangeListener, ActionListener, ItemListener {
	
	/** The mute button. */
	private final LocalizedButton muteButton;
	
	/** The share results button. */
	private final LocalizedButton shareResultsButton;
	
	/** The render device box. */
	private final JComboBox renderDeviceBox;
	
	/** The capture device box. */
	private final JComboBox captureDeviceBox;
	
	/** The video device box. */
	private final JComboBox videoDeviceBox;
	
	/** The local view. */
	private final VideoPanel localView;
	
	/** The remote view. */
	private final VideoPanel remoteView;
	
	/** The audio meter. */
	public final LevelMeter audioMeter;
	/**
	 * Gets progress levels during the session: 0 when a peer connects, 1 while awaiting a peer, 2
	 * when the user cancels or the link drops cleanly. It also gets stop() when the share-results
	 * state flips. Every use is null-checked.
	 */
	public ExperimentListener sessionListener;
	
	/** The status listener. */
	StatusListener statusListener;

	/** The status label. */
	private final JLabel statusLabel;
	/**
	 * Per-user store for the last chosen devices (default_audio_capture, default_audio_render,
	 * default_video_capture) and for the video_w and video_h sizes.
	 */
	private final Preferences prefs;
	
	/** The session dialog. */
	JDialog sessionDialog;
	
	/** The dialog open. */
	public boolean dialogOpen;
	
	/** The session. */
	final RtcSession session = RtcSession.getInstance();

	/**
	 * Instantiates a new call panel.
	 */
	public CallPanel() {
		super();

		// localView shows frames from the remote track and remoteView shows frames from the local
		// camera; see attachSinks.
		localView = new VideoPanel(false, 1);
		remoteView = new VideoPanel(true, 0.25f);

		// layout
		setLayout(new BorderLayout());
		// Puts the large view on top and a bottom row below: the second view beside a vertical
		// stack of meter, the three device boxes and the two buttons.
		Box hb = Box.createVerticalBox();
		add(hb, BorderLayout.CENTER);
		hb.add(localView);
		Box vb = Box.createVerticalBox();
		audioMeter = new LevelMeter();
		vb.add(audioMeter);
		renderDeviceBox = new JComboBox();
		vb.add(renderDeviceBox);
		captureDeviceBox = new JComboBox();
		vb.add(captureDeviceBox);
		videoDeviceBox = new JComboBox();
		vb.add(videoDeviceBox);
		muteButton = new LocalizedButton("tele_mute");
		vb.add(muteButton);
		shareResultsButton = new LocalizedButton("tele_share_results");
		vb.add(shareResultsButton);
		int w = vb.getPreferredSize().height;
		Box row = Box.createHorizontalBox();
		row.add(remoteView);
		row.add(vb);
		hb.add(row);

		statusLabel = new JLabel();
		// Preferences are keyed to this class's package, so every instance shares the same stored
		// device choices.
		prefs = Preferences.userNodeForPackage(CallPanel.class);
		// Registered here and again in refreshDevices, so signaling events reach this panel even
		// before devices have been listed.
		session.setSignalingListener(this);
		AppState.audioEnabled = true;
	}

	/**
	 * Refresh devices.
	 */
	public final void refreshDevices() {
		// The configured sound card is filtered out of both audio lists, so the call never
		// captures from or plays to the device that the tests themselves use. The video list is
		// not filtered.
		session.captureDevices = MediaDevices.getAudioCaptureDevices();
		session.captureDevices.removeIf(s -> s.getName().contains(AppConfig.getInstance().soundCardName));
		captureDeviceBox.removeAllItems();
		for (AudioDevice dv : session.captureDevices) {
			captureDeviceBox.addItem(dv.getName());
		}
		session.renderDevices = MediaDevices.getAudioRenderDevices();
		renderDeviceBox.removeAllItems();
		// Uses an explicit iterator so render devices can be dropped in the same pass that fills
		// the box. The box order then stays equal to the list order, which itemStateChanged relies
		// on.
		for (Iterator<AudioDevice> it = session.renderDevices.iterator(); it.hasNext();) {
			AudioDevice dv = it.next();
			if (dv.getName().contains(AppConfig.getInstance().soundCardName)) {
				it.remove();
			} else {
				renderDeviceBox.addItem(dv.getName());
			}
		}
		session.videoDevices = MediaDevices.getVideoCaptureDevices();
		videoDeviceBox.removeAllItems();
		for (VideoDevice dv : session.videoDevices) {
			videoDeviceBox.addItem(dv.getName());
		}
		
		// Listeners are attached only after the boxes are filled, so filling them does not fire
		// itemStateChanged and restart audio or video devices. closePeerConnection detaches them
		// through removeListeners.
		renderDeviceBox.addItemListener(this);
		captureDeviceBox.addItemListener(this);
		videoDeviceBox.addItemListener(this);
		MediaDevices.addDeviceChangeListener(this);
		muteButton.addActionListener(this);
		shareResultsButton.addActionListener(this);
		session.setSignalingListener(this);
	}

	/**
	 * Removes the listeners.
	 */
	private void removeListeners() {
		// Mirror of the registrations at the end of refreshDevices; called from
		// closePeerConnection so a closed call no longer reacts to device or button events.
		renderDeviceBox.removeItemListener(this);
		captureDeviceBox.removeItemListener(this);
		videoDeviceBox.removeItemListener(this);
		MediaDevices.removeDeviceChangeListener(this);
		muteButton.removeActionListener(this);
		shareResultsButton.removeActionListener(this);
	}

	/**
	 * Check connectivity.
	 */
	public boolean checkConnectivity() {
		// Runs three checks in order and stops at the first failure with an error dialog: general
		// internet reach, then reach of the configured server over HTTPS, then that a server name
		// and a device are set. Only after all three pass does it start signaling. A true result
		// means the connect was started, not that a peer has joined.
		ResourceBundle r = AppConfig.getInstance().messages;
		try {
			// Opening and closing the input stream forces a real request, so an unreachable
			// network surfaces here as an IOException.
			URL google = new URL("http://www.google.com");
			URLConnection connection = google.openConnection();
			connection.connect();
			connection.getInputStream().close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, r.getString("tele_no_net"), r.getString("error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The server is probed at its root over HTTPS using AppState.serverName as the host.
		try {
			URL server = new URL("https://" + AppState.serverName);
			URLConnection connection = server.openConnection();
			connection.connect();
			connection.getInputStream().close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			System.out.println(e);
			JOptionPane.showMessageDialog(null, r.getString("tele_no_server"), r.getString("error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Validation failures are thrown as plain Exceptions carrying the localized text, so the
		// single catch below shows the message and returns false.
		try {
			if (AppState.serverName.trim().isEmpty()) {
				throw new Exception(r.getString("server_not_specified"));
			}
			if (AppState.selectedDevice == null || AppState.selectedDevice.value.trim().isEmpty()) {
				throw new Exception(r.getString("device_not_specified"));
			}
			// The status text and dialog are changed on the event thread. The dialog is built once
			// and later only shown again.
			SwingUtilities.invokeLater(() -> {
				statusLabel.setText(AppConfig.getInstance().messages.getString("tele_session_joining"));
				if (sessionDialog == null) {
					showSessionDialog();
				} else {
					sessionDialog.setVisible(true);
				}
			});
			// The selected device's value is passed as the room or target for signaling. Replies
			// arrive later through onConnected, onJoined and the other listener callbacks.
			session.signaling.connect(AppState.serverName, AppState.selectedDevice.value);
			// From here the box commands of the tests go over this panel's data channel.
			TeleaudiologyController.callPanel = this;
			TeleaudiologyController.setTeleMode(true);
			return true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage(),
					r.getString("error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Find default device.
	 *
	 * @param isCapture
	 *            the is capture
	 * @return the audio device
	 */
	private AudioDevice findDefaultDevice(boolean isCapture) {
		// Picks the device to use, in priority order: the device whose name matches the stored
		// preference; the system default, unless it is the configured sound card; for render only,
		// the last device whose upper-cased name starts with the localized "speakers" text; else
		// the first in the list. Example: stored "Headset", list [Mic A, Headset] returns Headset
		// at once. Returns null on an empty list.
		List<AudioDevice> list = isCapture ? session.captureDevices : session.renderDevices;
		if (list.isEmpty()) {
			return null;
		}
		// An empty preference can never match, because names that are empty are skipped in the
		// loop.
		String defaultDevice = isCapture ? prefs.get("default_audio_capture", "")
				: prefs.get("default_audio_render", "");
		AudioDevice speakers = null;
		for (AudioDevice dv : list) {
			String devName = dv.getName();
			if (!devName.isEmpty() && devName.equals(defaultDevice)) {
				return dv;
			}
			// The loop keeps overwriting speakers, so the last matching render device wins.
			if (!isCapture
					&& devName.toUpperCase().startsWith(AppConfig.getInstance().messages.getString("speakers"))) {
				speakers = dv;
			}
		}
		// Reached only when no stored name matched; the platform default is then kept unless it is
		// the excluded sound card.
		AudioDevice def = isCapture ? MediaDevices.getDefaultAudioCaptureDevice()
				: MediaDevices.getDefaultAudioRenderDevice();

		if (def.getName().contains(AppConfig.getInstance().soundCardName)) {
			if (speakers != null) {
				return speakers;
			} else {
				return list.get(0);
			}
		}
		return def;
	}

	/**
	 * Called once a peer connection is being built; clears the waiting dialog and reports level 0.
	 */
	private void notifyConnecting() {
		hideDialog();
		if (sessionListener != null) {
			SwingUtilities.invokeLater(() -> sessionListener.setLevel(0));
		}
	}

	/**
	 * Shows the "awaiting" text in the session dialog and reports level 1. The listener is checked
	 * again inside the lambda because it can be cleared between scheduling and running.
	 */
	private void showAwaitingDialog() {
		if (sessionListener != null) {
			SwingUtilities.invokeLater(() -> {
				if (sessionListener != null) {
					sessionListener.setLevel(1);
				}
				ResourceBundle r = AppConfig.getInstance().messages;
				statusLabel.setText(r.getString("tele_awaiting"));
				if (sessionDialog == null) {
					showSessionDialog();
				} else {
					sessionDialog.setVisible(true);
				}
			});
		}
	}

	/**
	 * Hides the session dialog.
	 */
	final void hideDialog() {
		// Posted to the event thread so it can be called from signaling or WebRTC callback
		// threads.
		SwingUtilities.invokeLater(() -> {
			if (sessionDialog != null) {
				sessionDialog.setVisible(false);
			}
		});
	}

	/**
	 * Builds a modal option pane whose message is statusLabel itself, so later setText calls
	 * change the open dialog's text. Nothing is built when no sessionListener is set.
	 */
	private void showSessionDialog() {
		if (sessionListener != null) {
			SwingUtilities.invokeLater(() -> {
				ResourceBundle r = AppConfig.getInstance().messages;
				JButton cancel = new JButton(r.getString("tele_session_cancel"));
				JOptionPane optionPane = new JOptionPane();
				optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
				optionPane.setMessage(statusLabel);
				optionPane.setOptions(new Object[] { cancel });
				sessionDialog = optionPane.createDialog(null, r.getString("tele_session"));
				// The window close box does nothing by itself; closing is handled by
				// WindowCloseHandler2.
				sessionDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

				sessionDialog.addWindowListener(new WindowCloseHandler2(this));

				// Cancel drops the signaling link, hides the dialog and reports level 2.
				cancel.addActionListener(e -> {
					session.signaling.disconnect();
					sessionDialog.setVisible(false);
					if (sessionListener != null) {
						sessionListener.setLevel(2);
					}
				});
				sessionDialog.pack();
				sessionDialog.setVisible(true);

			});
		}
	}

	/**
	 * Start video.
	 */
	public final boolean startLocalMedia() {
		// Re-lists devices until at least one camera, one microphone and one output are present.
		// Each missing kind is named in a dialog with Continue or Cancel. Continue scans again;
		// Cancel disconnects signaling, reports level 2 and returns false.
		while (true) {
			System.out.println("startVideo");
			String soundCardName = AppConfig.getInstance().soundCardName;
			// leave out the configured sound card
			session.captureDevices = MediaDevices.getAudioCaptureDevices();
			session.captureDevices.removeIf(s -> s.getName().contains(soundCardName));
			if (!session.captureDevices.contains(session.audioInput)) {
				session.audioInput = findDefaultDevice(true);
			}
			session.renderDevices = MediaDevices.getAudioRenderDevices();
			session.renderDevices.removeIf(s -> s.getName().contains(soundCardName));
			if (!session.renderDevices.contains(session.audioOutput)) {
				session.audioOutput = findDefaultDevice(false);
			}
			// The video list is rebuilt without duplicates, and a fresh combo box model is set
			// from it so box indices match session.videoDevices. A lost camera falls back to the
			// first device, or null when none exist.
			List<VideoDevice> vl = MediaDevices.getVideoCaptureDevices();
			session.videoDevices = new ArrayList<>();
			DefaultComboBoxModel videoModel = new DefaultComboBoxModel();
			for (VideoDevice dev : vl) {
				if (!session.videoDevices.contains(dev)) {
					session.videoDevices.add(dev);
					videoModel.addElement(dev.getName());
				}
			}
			videoDeviceBox.setModel(videoModel);
			if (!session.videoDevices.contains(session.videoDevice)) {
				session.videoDevice = !session.videoDevices.isEmpty() ? session.videoDevices.get(0) : null;
			}
			List<String> inputs = new ArrayList<>();
			ResourceBundle r = AppConfig.getInstance().messages;
			if (session.videoDevices.isEmpty())
				inputs.add(r.getString("tele_video_camera"));
			if (session.captureDevices.isEmpty())
				inputs.add(r.getString("microphone"));
			if (session.renderDevices.isEmpty())
				inputs.add(r.getString("tele_sound"));
			// cnt selects the message template. Example: camera and sound output missing gives
			// inputs [camera, sound] and cnt 2, so tele_connect_2 is filled with both names.
			int cnt = inputs.size();
			if (cnt <= 0)
				break;
			String str;
			if (cnt == 1) {
				str = MessageFormat.format(r.getString("tele_connect_1"), inputs.get(0));
			} else if (cnt == 2) {
				str = MessageFormat.format(r.getString("tele_connect_2"), inputs.get(0), inputs.get(1));
			} else {
				str = MessageFormat.format(r.getString("tele_connect_3"), inputs.get(0), inputs.get(1), inputs.get(2));
			}
			Object[] options = { r.getString("tele_continue"), r.getString("cancel") };
			int sel = JOptionPane.showOptionDialog(null, str, r.getString("tele_no_device"),
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
			// Any choice other than the first option, including closing the dialog, counts as
			// cancel.
			if (sel != JOptionPane.YES_OPTION) {
				session.signaling.disconnect();
				if (sessionListener != null) {
					sessionListener.setLevel(2);
				}
				return false;
			}
		}

		// The startVideo command must reach the peer over the data channel first. If it cannot be
		// sent, for example with no peer connection yet, local media is not started and false is
		// returned.
		if (sendCommand("startVideo")) {
			// Starts the camera on the chosen device, enables the video and audio tracks, and
			// syncs the boxes to the session's devices. This assumes the loop above left all three
			// devices non-null.
			SwingUtilities.invokeLater(() -> {
				System.out.println("send startVideo");
				session.videoSource.setVideoCaptureDevice(session.videoDevice);
				session.videoSource.start();
				session.localVideoTrack.setEnabled(true);

				int localWidth = prefs.getInt("video_w", 480);
				int localHeight = prefs.getInt("video_h", (int) (1.5 * localWidth) + 15);
				renderDeviceBox.setSelectedItem(session.audioOutput.getName());
				captureDeviceBox.setSelectedItem(session.audioInput.getName());
				videoDeviceBox.setSelectedItem(session.videoDevice.getName());
				AppState.audioEnabled = true;
				System.out.println("localVideoTrack: " + session.localVideoTrack);
				// Same wiring as attachSinks: the local camera feeds remoteView and the incoming
				// video feeds localView.
				session.localVideoTrack.addSink(remoteView::renderFrame);
				session.remoteVideoTrack.addSink(localView::renderFrame);
				session.audioTrack.setEnabled(!false);
			});

			return true;
		}
		return false;
	}

	/**
	 * Adds frame sinks without starting capture. It needs both the local and the remote video
	 * track to exist, the remote one being set in onAddTrack.
	 */
	public final void attachSinks() {
		session.localVideoTrack.addSink(remoteView::renderFrame);
		session.remoteVideoTrack.addSink(localView::renderFrame);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A combo box change fires DESELECTED for the old item and SELECTED for the new one; only
		// the second is acted on.
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}
		if (e.getSource() == renderDeviceBox) {
			int selected = renderDeviceBox.getSelectedIndex();
			// The selected index is used directly into the session list, which holds only because
			// the box and the list are filled in the same order.
			session.audioOutput = session.renderDevices.get(selected);
			if (session.audioOutput != null) {
				try {
					session.audioModule.stopPlayout();
					session.audioModule.setPlayoutDevice(session.audioOutput);
					session.audioModule.initPlayout();
					session.audioModule.startPlayout();
				} catch (Error ex) {
				}
			}
			// The choice is stored as the preference that findDefaultDevice matches first next
			// time.
			prefs.put("default_audio_render", session.audioOutput.getName());
		} else if (e.getSource() == captureDeviceBox) {
			int selected = captureDeviceBox.getSelectedIndex();
			session.audioInput = session.captureDevices.get(selected);
			if (session.audioInput != null) {
				try {
					session.audioModule.stopRecording();
					session.audioModule.setRecordingDevice(session.audioInput);
					session.audioModule.initRecording();
					session.audioModule.startRecording();
				} catch (Error ex) {
				}
			}
			prefs.put("default_audio_capture", session.audioInput.getName());
		} else if (e.getSource() == videoDeviceBox) {
			int selected = videoDeviceBox.getSelectedIndex();
			session.videoDevice = session.videoDevices.get(selected);
			if (session.videoDevice != null) {
				try {
					session.videoSource.stop();
					session.videoSource.setVideoCaptureDevice(session.videoDevice);
					session.videoSource.start();
				} catch (Error ex) {
				}
			}
			// Unlike audio, this key is only written here; device selection at start uses the
			// first camera rather than this stored value.
			prefs.put("default_video_capture", session.videoDevice.getName());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Mute toggles AppState.audioEnabled and the audio track together. The button text then
		// names the action the next click will take.
		if (e.getSource() == muteButton) {
			if (!AppState.audioEnabled) {
				AppState.audioEnabled = true;
				muteButton.setText(AppConfig.getInstance().messages.getString("tele_mute"));
				session.audioTrack.setEnabled(true);
			} else {
				AppState.audioEnabled = false;
				muteButton.setText(AppConfig.getInstance().messages.getString("tele_unmute"));
				session.audioTrack.setEnabled(false);
			}
		}
		else if(e.getSource() == shareResultsButton) {
			// Toggles currentIndex between selectedIndex and initialIndex; the icon state is true
			// exactly when currentIndex ends up not equal to selectedIndex, matching
			// updateShareResultsButton.
			if(AppState.currentIndex == UiConstants.selectedIndex) {
				AppState.currentIndex = UiConstants.initialIndex;
				shareResultsButton.setIconState(true);
			}
			else {
				AppState.currentIndex = UiConstants.selectedIndex;
				shareResultsButton.setIconState(false);
			}
			if(sessionListener != null) {
				sessionListener.stop();
			}
		}
	}

	@Override
	public void deviceConnected(Device device) {
		// Devices whose name contains the configured sound card are ignored, as in the enumeration
		// methods.
		if (!device.getName().contains(AppConfig.getInstance().soundCardName)) {
			try {
				if (device instanceof AudioDevice) {
					List<AudioDevice> list = MediaDevices.getAudioCaptureDevices();
					// An audio device found in the current capture list is treated as a
					// microphone; any other audio device is taken as an output. It is selected
					// only when nothing is selected yet.
					if (list.contains(device)) {
						session.captureDevices.add((AudioDevice) device);
						captureDeviceBox.addItem(device.getName());
						if (session.audioInput == null) {
							captureDeviceBox.setSelectedItem(device.getName());
						}
					} else {
						session.renderDevices.add((AudioDevice) device);
						renderDeviceBox.addItem(device.getName());
						if (session.audioOutput == null) {
							renderDeviceBox.setSelectedItem(device.getName());
						}
					}
				} else if (device instanceof VideoDevice) {
					System.out.println("Video device connected!");
				}
			} catch (IllegalStateException e) {
			}
		}
	}

	@Override
	public void deviceDisconnected(Device device) {
		try {
			if (!device.getName().contains(AppConfig.getInstance().soundCardName)) {
				if (device instanceof AudioDevice) {
					// When the removed device was the active one, the box is moved to
					// findDefaultDevice's pick, which in turn fires itemStateChanged to switch the
					// audio module.
					if (session.captureDevices.contains(device)) {
						removeDevice(captureDeviceBox, session.captureDevices, device);
						if (session.captureDevices.isEmpty()) {
							session.audioInput = null;
						} else {
							if (session.audioInput != null) {
								if (session.audioInput.getName().equals(device.getName())) {
									captureDeviceBox.setSelectedItem(findDefaultDevice(true).getName());
								}
							}
						}
					} else {
						removeDevice(renderDeviceBox, session.renderDevices, device);
						if (session.renderDevices.isEmpty()) {
							session.audioOutput = null;
						} else {
							if (session.audioOutput != null) {
								if (session.audioOutput.getName().equals(device.getName())) {
									renderDeviceBox.setSelectedItem(findDefaultDevice(false).getName());
								}
							}
						}
					}
				} else if (device instanceof VideoDevice) {
					removeDevice(videoDeviceBox, session.videoDevices, device);
					if (session.videoDevices.isEmpty()) {
						session.videoDevice = null;
					} else {
						// When the active camera is lost, the first remaining camera becomes
						// active.
						if (session.videoDevice.getName().equals(device.getName())) {
							session.videoDevice = session.videoDevices.get(0);
							videoDeviceBox.setSelectedItem(session.videoDevices.get(0).getName());
						}
					}
				}
			}
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Removes the box entry at the device's position in the list before removing it from the list,
	 * so both stay aligned. Example: list [A, B, C], removing B drops box item 1, then B. The
	 * bounds check skips the box when the two are out of step.
	 */
	private static void removeDevice(JComboBox box, List<? extends Device> list, Device device) {
		int index = list.indexOf(device);
		if (index >= 0 && index < box.getItemCount()) {
			box.removeItemAt(index);
		}
		list.remove(device);
	}

	@Override
	public final void onConnected() {
		// Signaling is up but no peer yet, so the waiting state is shown.
		showAwaitingDialog();
	}

	@Override
	public final void onConnectionLost(boolean wasError) {
		// On an error the session is torn down fully and checkConnectivity is posted to run again,
		// which re-probes and reconnects. A clean loss only hides the dialog and reports level 2.
		if (wasError) {
			System.out.println("disconnected with error");
			TeleaudiologyController.setTeleMode(false);
			session.signaling.disconnect();
			closePeerConnection();
			SwingUtilities.invokeLater(this::checkConnectivity);
		} else {
			hideDialog();
			if (sessionListener != null) {
				sessionListener.setLevel(2);
			}
		}
	}

	@Override
	public final void onJoined() {
		// The side that gets onJoined builds the connection and sends the offer; LocalSdpObserver
		// takes over the generated description.
		setupPeerConnection();
		LocalSdpObserver obs = new LocalSdpObserver(this);
		session.peerConnection.createOffer(new RTCOfferOptions(), obs);
		notifyConnecting();
	}

	@Override
	public final void onPeerJoined() {
		// The other side only builds its connection and waits for the offer in onOffer.
		setupPeerConnection();
		notifyConnecting();
	}

	@Override
	public final void onOffer(JSONObject data) {
		// The remote offer must be set before createAnswer, since the answer is derived from it.
		// LocalDescriptionObserver then handles the answer.
		session.peerConnection.setRemoteDescription(new RTCSessionDescription(RTCSdpType.OFFER, data.optString("sdp")),
				new SetSessionDescriptionFuture());
		session.peerConnection.createAnswer(new RTCAnswerOptions(), new LocalDescriptionObserver(this));

	}

	@Override
	public final void onAnswer(JSONObject data) {
		session.peerConnection.setRemoteDescription(
				new RTCSessionDescription(RTCSdpType.ANSWER, data.optString("sdp")), new SetSessionDescriptionFuture());
	}

	@Override
	public final void onCandidate(JSONObject data) {
		// Candidates that arrive before setupPeerConnection has made a connection are ignored.
		if (session.peerConnection != null) {
			session.peerConnection.addIceCandidate(
					new RTCIceCandidate(data.optString("id"), data.optInt("label"), data.optString("candidate")));
		}
	}

	@Override
	public final void onPeerLeft() {
		closePeerConnection();
		showAwaitingDialog();
	}

	@Override
	public void onIceCandidate(RTCIceCandidate candidate) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("type", "candidate");
			// Keys label, id and candidate match those onCandidate reads on the other side.
			jObject.put("label", candidate.sdpMLineIndex);
			jObject.put("id", candidate.sdpMid);
			jObject.put("candidate", candidate.sdp);
			session.signaling.socket.emit("message", new Object[] { jObject });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataChannel(RTCDataChannel dc) {
		System.out.println("onDataChannel");
		// A channel opened by the peer is kept apart from the one this side created in
		// setupPeerConnection; incoming messages go to DataChannelHandler.
		session.fileChannel = dc;
		dc.registerObserver(new DataChannelHandler(this, dc));
	}

	@Override
	public void onAddTrack(RTCRtpReceiver receiver, MediaStream[] mediaStreams) {
		MediaStreamTrack track = receiver.getTrack();
		System.out.println("onAddTrack: " + track.getKind());
		// Only the video track is kept; incoming audio is played by the audio module without being
		// stored here.
		if (track.getKind().equals("video")) {
			session.remoteVideoTrack = (VideoTrack) track;
		}
	}

	/**
	 * Maps index 20 to a tone test and 21 to a speech test. Any other index sends nothing and
	 * returns false.
	 */
	public final boolean sendTestSignal(int index) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", "test");
			switch (index) {
			case 20:
				jObject.put("type", "tone");
				break;
			case 21:
				jObject.put("type", "speech");
				break;
			default:
				return false;
			}
		} catch (JSONException e) {
			return false;
		}
		return sendMessage(jObject);
	}

	/**
	 * Builds a playNoise command. Index 7 maps to right and 6 to left; noise 15, 19, 17 and 18 map
	 * to nbn, speech, white and pink. Any other value returns false before sending.
	 */
	public final boolean playNoise(int index, int noise, int freq) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", "playNoise");
			switch (index) {
			case 7:
				jObject.put("ch", "right");
				break;
			case 6:
				jObject.put("ch", "left");
				break;
			default:
				return false;
			}
			switch (noise) {
			case 15:
				jObject.put("type", "nbn");
				break;
			case 19:
				jObject.put("type", "speech");
				break;
			case 17:
				jObject.put("type", "white");
				break;
			case 18:
				jObject.put("type", "pink");
				break;
			default:
				return false;
			}
			// The frequency is sent unchanged under "fr".
			jObject.put("fr", freq);
		} catch (JSONException e) {
			return false;
		}
		return sendMessage(jObject);
	}

	/**
	 * Primary channel pch and secondary channel sch use the same 7 = right, 6 = left mapping; an
	 * sCh of -1 sends an empty sch.
	 */
	public final boolean playSpeech(String file, int pCh, int sCh) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", "playSpeech");
			jObject.put("file", file);
			switch (pCh) {
			case 7:
				jObject.put("pch", "right");
				break;
			case 6:
				jObject.put("pch", "left");
				break;
			default:
				return false;
			}
			switch (sCh) {
			case 7:
				jObject.put("sch", "right");
				break;
			case 6:
				jObject.put("sch", "left");
				break;
			case -1:
				jObject.put("sch", "");
				break;
			default:
				return false;
			}
		} catch (JSONException e) {
			return false;
		}
		return sendMessage(jObject);
	}

	/**
	 * Each of the four series goes out as an array of {freq, db, response} objects; a null series
	 * becomes an empty array.
	 */
	public final boolean shareAudiometryResults(ThresholdSeries leftAir, ThresholdSeries leftBone,
			ThresholdSeries rightAir, ThresholdSeries rightBone) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", "shareAudiometryResults");
			jObject.put("leftAir", toAirJson(leftAir));
			jObject.put("leftBone", toAirJson(leftBone));
			jObject.put("rightAir", toAirJson(rightAir));
			jObject.put("rightBone", toAirJson(rightBone));
		} catch (JSONException e) {
			return false;
		}
		return sendMessage(jObject);
	}

	/**
	 * Same shape as shareAudiometryResults under the shareHFResults command name.
	 */
	public final boolean shareHFResults(ThresholdSeries leftAir, ThresholdSeries leftBone,
			ThresholdSeries rightAir, ThresholdSeries rightBone) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", "shareHFResults");
			jObject.put("leftAir", toAirJson(leftAir));
			jObject.put("leftBone", toAirJson(leftBone));
			jObject.put("rightAir", toAirJson(rightAir));
			jObject.put("rightBone", toAirJson(rightBone));
		} catch (JSONException e) {
			return false;
		}
		return sendMessage(jObject);
	}

	/**
	 * Uses the speech layout of {score, db} for each series.
	 */
	public final boolean shareSpeechResults(ThresholdSeries leftAir, ThresholdSeries leftBone,
			ThresholdSeries rightAir, ThresholdSeries rightBone) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", "shareSpeechResults");
			jObject.put("leftAir", toSpeechJson(leftAir));
			jObject.put("leftBone", toSpeechJson(leftBone));
			jObject.put("rightAir", toSpeechJson(rightAir));
			jObject.put("rightBone", toSpeechJson(rightBone));
		} catch (JSONException e) {
			return false;
		}
		return sendMessage(jObject);
	}

	/**
	 * Expects at least two values: element 0 is sent as freq and element 1 as db.
	 */
	public final boolean drawAudiometryPointer(int[] scalePoint) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", "drawAudiometryPointer");
			jObject.put("freq", scalePoint[0]);
			jObject.put("db", scalePoint[1]);
		} catch (JSONException e) {
			return false;
		}
		return sendMessage(jObject);
	}

	public final boolean drawSpeechPointer(int[] scalePoint) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", "drawSpeechPointer");
			jObject.put("score", scalePoint[0]);
			jObject.put("db", scalePoint[1]);
		} catch (JSONException e) {
			return false;
		}
		return sendMessage(jObject);
	}

	/**
	 * Wraps a response string under cmd "box" for the peer; checkConnectivity routes these through
	 * this panel.
	 */
	public final boolean sendBox(String response) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", "box");
			jObject.put("sData", response);
		} catch (JSONException e) {
			return false;
		}
		return sendMessage(jObject);
	}

	public final void updateShareResultsButton() {
		shareResultsButton.setIconState(AppState.currentIndex != UiConstants.selectedIndex);
	}

	public final void updateMuteButton() {
		muteButton.setIconState(AppState.audioEnabled);
	}

	/**
	 * Disposes the previous factory and audio module, lists devices again and builds new ones. The
	 * connection, tracks and data channel are created only when no peer connection exists yet.
	 */
	private void setupPeerConnection() {
		if (session.factory != null) {
			session.factory.dispose();
		}
		if (session.audioModule != null) {
			session.audioModule.dispose();
		}

		// Also re-attaches the listeners that closePeerConnection removed.
		refreshDevices();

		session.audioModule = new AudioDeviceModule();
		session.factory = new PeerConnectionFactory(session.audioModule);

		// The media setup below runs at most once per connection, because closePeerConnection is
		// what sets peerConnection back to null.
		if (session.peerConnection == null) {
			RTCConfiguration config = new RTCConfiguration();
			config.bundlePolicy = RTCBundlePolicy.MAX_BUNDLE;
			config.rtcpMuxPolicy = RTCRtcpMuxPolicy.NEGOTIATE;
			config.iceTransportPolicy = RTCIceTransportPolicy.ALL;

			RTCIceServer stunServer = new RTCIceServer();
			// STUN and TURN are both expected at subdomains of the configured server on port 3478;
			// the TURN entry also carries a username and password.
			stunServer.urls.add("stun:stun." + AppState.serverName + ":3478");
			config.iceServers.add(stunServer);

			RTCIceServer turnServer = new RTCIceServer();
			turnServer.urls.add("turn:turn." + AppState.serverName + ":3478");
			turnServer.username = "<turn-username>";
			turnServer.password = "<turn-password>";
			config.iceServers.add(turnServer);
			// Create a video track
			session.videoSource = new VideoDeviceSource();
			// Capture is requested at 800x600 and 30 frames per second.
			session.videoSource.setVideoCaptureCapability(new VideoCaptureCapability(800, 600, 30));
			session.localVideoTrack = session.factory.createVideoTrack("videoTrack", session.videoSource);
			// Both tracks start disabled; startLocalMedia enables them once the startVideo command
			// has gone out.
			session.localVideoTrack.setEnabled(false);

			AudioOptions audio_options = new AudioOptions();
			audio_options.autoGainControl = true;
			audio_options.echoCancellation = true;
			audio_options.residualEchoDetector = true;
			audio_options.noiseSuppression = true;
			audio_options.typingDetection = true;
			audio_options.highpassFilter = true; // to remove low freq
			// noises

			AudioTrackSource audio = session.factory.createAudioSource(audio_options);

			// Create an audio track
			session.audioTrack = session.factory.createAudioTrack("audioTrack", audio);
			session.audioTrack.setEnabled(false);

			// This panel is the observer, so ICE candidates, incoming tracks and incoming data
			// channels come back to the methods above.
			session.peerConnection = session.factory.createPeerConnection(config, this);

			RTCDataChannelInit dataChannelOptions = new RTCDataChannelInit();
			dataChannelOptions.protocol = "messaging";
			// session.dataChannel is the channel sendMessage writes to.
			session.dataChannel = session.peerConnection.createDataChannel("dc", dataChannelOptions);

			List<String> mediaStreamLabels = new ArrayList<>();
			mediaStreamLabels.add("stream-0");
			// Both tracks share one stream label so the peer receives them as one stream.
			session.peerConnection.addTrack(session.localVideoTrack, mediaStreamLabels);
			session.peerConnection.addTrack(session.audioTrack, mediaStreamLabels);
		}
	}

	private void closePeerConnection() {
		// stopLocalVideo sends stopVideo over the data channel, so it has to run before the
		// channels and connection below are closed.
		stopLocalVideo();
		if (session.dataChannel != null) {
			session.dataChannel.unregisterObserver();
			session.dataChannel.close();
			session.dataChannel.dispose();
			session.dataChannel = null;
		}
		if (session.fileChannel != null) {
			session.fileChannel.unregisterObserver();
			session.fileChannel.close();
			session.fileChannel.dispose();
			session.fileChannel = null;
		}

		if (session.peerConnection != null) {
			session.peerConnection.close();
			session.peerConnection = null;
		}
		if (session.videoSource != null) {
			session.videoSource.stop();
			session.videoSource.dispose();
			session.videoSource = null;
		}
		// Detaching listeners last leaves the panel idle until the next setupPeerConnection calls
		// refreshDevices.
		removeListeners();
	}

	/**
	 * Removes the view sinks, disables the local tracks and tells the peer to stop; returns
	 * whether that command was sent.
	 */
	private boolean stopLocalVideo() {
		if (session.localVideoTrack != null) {
			if (remoteView != null) {
				session.localVideoTrack.removeSink(remoteView::renderFrame);
			}
			session.localVideoTrack.setEnabled(false);
		}
		if (session.remoteVideoTrack != null) {
			if (localView != null) {
				session.remoteVideoTrack.removeSink(localView::renderFrame);
			}
		}
		if (session.audioTrack != null) {
			session.audioTrack.setEnabled(false);
		}
		// The return value is false when no peer connection exists or the send fails.
		return sendCommand("stopVideo");
	}

	/**
	 * Order matters: signaling goes first so no new peer events arrive, then the connection is
	 * closed, and finally tele mode is left.
	 */
	public final void disconnect() {
		System.out.println("disconnect 1");
		session.signaling.disconnect();
		System.out.println("disconnect 2");
		closePeerConnection();
		System.out.println("disconnect 3");
		TeleaudiologyController.setTeleMode(false);
		System.out.println("disconnect 4");
	}

	/**
	 * Sends a command with no arguments, such as startVideo or stopVideo.
	 */
	public final boolean sendCommand(String command) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("cmd", command);
		} catch (JSONException e) {
			return false;
		}
		return sendMessage(jObject);
	}

	/**
	 * Serializes the object to UTF-8 JSON and sends it as a text frame. It returns false when
	 * there is no peer connection or the send throws, and true otherwise.
	 */
	private boolean sendMessage(JSONObject jObject) {
		System.out.println("peerConnection: " + session.peerConnection);
		System.out.println("jObject: " + jObject);
		if (session.peerConnection != null) {
			ByteBuffer buffer = ByteBuffer.wrap(jObject.toString().getBytes(StandardCharsets.UTF_8));
			// The false flag marks the buffer as text rather than binary.
			RTCDataChannelBuffer rtcBuffer = new RTCDataChannelBuffer(buffer, false);
			try {
				session.dataChannel.send(rtcBuffer);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Maps each measurement's low to freq, high to db and ready to response.
	 */
	private static JSONArray toAirJson(ThresholdSeries s) {
		JSONArray array = new JSONArray();
		if (s != null) {
			for (Measurement m : s.results) {
				JSONObject jobj = new JSONObject();
				jobj.put("freq", m.low);
				jobj.put("db", m.high);
				jobj.put("response", m.ready);
				array.put(jobj);
			}
		}
		return array;
	}

	/**
	 * Uses the reverse mapping from toAirJson: high becomes score and low becomes db.
	 */
	private static JSONArray toSpeechJson(ThresholdSeries s) {
		JSONArray array = new JSONArray();
		if (s != null) {
			for (Measurement m : s.results) {
				JSONObject jobj = new JSONObject();
				jobj.put("score", m.high);
				jobj.put("db", m.low);
				array.put(jobj);
			}
		}
		return array;
	}
}
