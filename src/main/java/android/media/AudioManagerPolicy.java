/*
 * Decides which TV audio input feeds which output and keeps an audio patch between them. The
 * singleton sets nothing up at construction; it waits for the boot-completed broadcast, then seeds
 * the shared current and previous input/output names and registers three receivers. The settings
 * and source-change receivers update those names and call updateAudioPatch. That method always
 * releases the held patch, then finds the input port for the current source and an output port for
 * the current output, and joins them. The plug receiver picks a new output name, falling back to
 * the previous one when the active removable device goes away, and hands it to
 * setAudioDeviceActive without changing the shared names itself.
 */
package android.media;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.SystemProperties;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioManagerPolicy {
    private static final String TAG = "AwAudioManagerPolicy";
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance written
     * by another thread.
     */
    private static volatile AudioManagerPolicy mAudioManagerPolicy;
    private Context mContext;

    private BroadcastReceiver mAudioSettingChangeReceiver;
    private BroadcastReceiver mAudioSourceChangeReceiver;
    private BroadcastReceiver mAudioDevicePlugReceiver;
    private AudioManagerEx mAudioManagerEx = null;

    /**
     * Ports and patch from the last updateAudioPatch call; mAudioPatch is the handle released at
     * the start of the next rebuild, and null means none is held.
     */
    private AudioDevicePort mAudioSource;
    private List<AudioDevicePort> mAudioSink;
    private AudioPatch mAudioPatch = null;

    public static final String ACTION_AUDIO_SOURCE_CHANGE = "android.intent.action.TIF_SIGNAL_CHANGE";
    public static final String ACTION_AUDIO_SOURCE_CHANGE_FIRST = "android.intent.action.TIF_SIGNAL_CHANGE_FIRST";
    public static final String ACTION_AUDIO_A2DP_CHANGE = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";

    /**
     * Written by the wired headset branch of the plug receiver and not read anywhere in this
     * class.
     */
    private static boolean HeadsetState  = false;
    private static boolean HeadphoneState  = false;
    /**
     * AudioSystem device type of the last USB output seen on attach; updateAudioPatch uses it as
     * the sink type for "OUT_USB". While it is still 0, no port can match, so no patch is built
     * for USB output.
     */
    private static int UsbDeviceState = 0;

    /**
     * Current and previous names, static and shared by every receiver. Only one step of history is
     * kept: going SPK to HP sets AwAudioOutPre to SPK, so unplugging HP asks for SPK again.
     */
    private static String AwAudioOut = null;
    private static String AwAudioOutPre = null;
    private static String AwAudioSource = null;
    private static String AwAudioSourcePre = null;

    /**
     * Key of the system property read once at boot to get the initial output name.
     */
    public static final String PRO_AUDIO_OUTPUT_ACTIVE = "persist.system.audio.output.active";

    /**
     * Values expected in the "device_id" extra of the TIF broadcasts; any other value, including
     * the -1 default, maps to "IN_NULL".
     */
    public static final int TV_INPUT_SOURCE_NULL = 0x00;
    public static final int TV_INPUT_SOURCE_HDMI1 = 0x01;
    public static final int TV_INPUT_SOURCE_HDMI2 = 0x02;
    public static final int TV_INPUT_SOURCE_HDMI3 = 0x03;
    public static final int TV_INPUT_SOURCE_CVBS1 = 0x04;
    public static final int TV_INPUT_SOURCE_CVBS2 = 0x05;
    public static final int TV_INPUT_SOURCE_ATV = 0x06;
    public static final int TV_INPUT_SOURCE_DTV = 0x07;

    /**
     * Boot-time setup: it fills the shared state before it registers any receiver, because every
     * handler dereferences AwAudioOut, AwAudioSource and mAudioManagerEx.
     */
    private final class BootCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Created lazily here, since every receiver registered below calls into
            // mAudioManagerEx.
            if (mAudioManagerEx == null) {
               mAudioManagerEx = new AudioManagerEx(mContext);
           }
            // The persisted output becomes both current and previous, so an unplug before any real
            // change falls back to this same device.
            AwAudioOut = SystemProperties.get(PRO_AUDIO_OUTPUT_ACTIVE);
            mAudioManagerEx.saveAudioOutputDevice(AwAudioOut);
            AwAudioOutPre = AwAudioOut;
            Log.d(TAG, "get the init default AwAudioOut: " + AwAudioOut);
            Log.d(TAG, "get the init default AwAudioOutPre: " + AwAudioOutPre);

            // setAudioDeviceActive takes a list, so the single active output is wrapped in a
            // one-element list.
            ArrayList<String> array = new ArrayList<String>();
            array.add(AwAudioOut);
            mAudioManagerEx.setAudioDeviceActive(array, AudioManagerEx.AUDIO_OUTPUT_ACTIVE);

            // The source starts as "IN_NULL", for which updateAudioPatch builds nothing until a
            // real input is chosen.
            AwAudioSource = "IN_NULL";
            AwAudioSourcePre = AwAudioSource;
            Log.d(TAG, "get the init default AwAudioSource: " + AwAudioSource);
            Log.d(TAG, "get the init default AwAudioSourcePre: " + AwAudioSourcePre);

            // Registered last, so no broadcast can reach a handler before the fields above are
            // set.
            initAudioSettingChangeReceiver();
            initAudioSourceChangeReceiver();
            initAudioDevicePlugReceiver();
        }
    }

    /**
     * Double-checked locking: only the first caller's context is kept, and later arguments are
     * ignored. The lock is taken only while no instance exists yet.
     */
    public static AudioManagerPolicy getInstance(Context context) {
        Log.d(TAG, "Ready to get AwAudioManagerPolicy now ");
        if (mAudioManagerPolicy == null) {
            synchronized (AudioManagerPolicy.class) {
                if (mAudioManagerPolicy == null) {
                    Log.d(TAG, "mAudioManagerPolicy is null now, ready to new it.");
                    mAudioManagerPolicy = new AudioManagerPolicy(context);
                } else {
                    Log.d(TAG, "mAudioManagerPolicy is not null!");
                }
            }
        }
        return mAudioManagerPolicy;
    }

    /**
     * Keeps the context for the later registrations and only listens for boot completion; until
     * that arrives, no audio state exists and no other receiver is active.
     */
    private AudioManagerPolicy(Context context) {
        mContext = context;
        Log.d(TAG, "Ready to Init");
        IntentFilter filter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        mContext.registerReceiver(new BootCompletedReceiver(), filter, null, null);
    }

    /**
     * Handles explicit setting changes. Each extra that differs from the current value moves the
     * current value to "Pre" and rebuilds the patch. If both change in one intent,
     * updateAudioPatch runs twice, the first time with the new output and the old source.
     */
    private void initAudioSettingChangeReceiver() {
        mAudioSettingChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "action = " + action);

                if (action.equals(AudioManagerEx.ACTION_AUDIO_SETTING_CHANGE) ) {
                    String audio_out = intent.getStringExtra("AudioOut");
                    // A missing or unchanged extra is ignored, so a repeated broadcast does not
                    // tear down and rebuild a working patch.
                    if (audio_out != null && !audio_out.equals(AwAudioOut)) {
                        AwAudioOutPre = AwAudioOut;
                        AwAudioOut = audio_out;
                        Log.d( TAG, "Audio Setting Change: update the AudioOut: " + AwAudioOut);
                        updateAudioPatch();
                    }

                    String audio_in = intent.getStringExtra("AudioIn");
                    if (audio_in != null && !audio_in.equals(AwAudioSource)) {
                        AwAudioSourcePre = AwAudioSource;
                        AwAudioSource = audio_in;
                        Log.d( TAG, "Audio Setting Change: update the AudioSource: " + AwAudioSource);
                        updateAudioPatch();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManagerEx.ACTION_AUDIO_SETTING_CHANGE);
        mContext.registerReceiver(mAudioSettingChangeReceiver, filter);
    }

    /**
     * Two actions arrive here. CHANGE_FIRST switches the current source, mutes (or unmutes on
     * exit) and rebuilds the patch. CHANGE reports signal state for a device and only lifts the
     * mute when that device maps to the current source; it never changes AwAudioSource.
     */
    private void initAudioSourceChangeReceiver() {
        mAudioSourceChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String settingName = null;
                Log.d(TAG, "action = " + action);

                if (action.equals(ACTION_AUDIO_SOURCE_CHANGE)) {
                    // Both extras default to -1, so an intent without "device_id" falls to the
                    // default case and maps to "IN_NULL".
                    int sig_state = intent.getIntExtra("signal_id", -1);
                    int source_id = intent.getIntExtra("device_id", -1);

                    switch (source_id) {
                        case TV_INPUT_SOURCE_HDMI1:
                        case TV_INPUT_SOURCE_HDMI2:
                        case TV_INPUT_SOURCE_HDMI3:
                            // For HDMI, signal_id 0 or 1 maps to "IN_NULL". The break inside the
                            // if leaves the switch at once, so dvi_mode is never read then.
                            if (sig_state == 0 || sig_state == 1) {
                                settingName = "IN_NULL";
                                break;
                            }
                            // Example: device_id 2, signal_id 2, dvi_mode 1 gives "IN_CVBS"; the
                            // same intent without dvi_mode (default 0) gives "IN_HDMIRX".
                            int dviMode = intent.getIntExtra("dvi_mode", 0);
                            Log.d(TAG, "Hdmi dvi_mode = " + dviMode);
                            if (dviMode == 1) {
                                settingName = "IN_CVBS";
                            } else {
                                settingName = "IN_HDMIRX";
                            }
                            break;
                        case TV_INPUT_SOURCE_CVBS1:
                        case TV_INPUT_SOURCE_CVBS2:
                            // CVBS differs from HDMI: only signal_id 0 means "IN_NULL", and every
                            // other value, including the -1 default, gives "IN_CVBS".
                            if (sig_state == 0) {
                                settingName = "IN_NULL";
                            } else {
                                settingName = "IN_CVBS";
                            }
                            break;
                        case TV_INPUT_SOURCE_ATV:
                            settingName = "IN_ATV";
                            break;
                        case TV_INPUT_SOURCE_DTV:
                            settingName = "IN_DTV";
                            break;
                        default:
                            settingName = "IN_NULL";
                            Log.d(TAG, "unvalid source_id = " + source_id);
                            break;
                    }

                    // Unmute only when the reported device matches the selected source. Example:
                    // the current source is "IN_HDMIRX" and HDMI1 reports signal 2 without DVI, so
                    // the names match and audio_mute=false is sent. With signal 1 the name is
                    // "IN_NULL", there is no match, and the mute set on the switch stays.
                    if(settingName != null && settingName.equals(AwAudioSource)){
                        Log.d(TAG, "TvInputSource Signal Valid and Setting audio_mute:false" + " and Source is: "  + AwAudioSource);
                        mAudioManagerEx.setParameters("audio_mute=false");
                    }

                } else if (action.equals(ACTION_AUDIO_SOURCE_CHANGE_FIRST)) {

                    // Here signal and DVI extras are not read: any HDMI id gives "IN_HDMIRX" and
                    // any CVBS id gives "IN_CVBS".
                    int source_id = intent.getIntExtra("device_id", -1);
                    switch (source_id) {
                        case TV_INPUT_SOURCE_HDMI1:
                        case TV_INPUT_SOURCE_HDMI2:
                        case TV_INPUT_SOURCE_HDMI3:
                            settingName = "IN_HDMIRX";
                            break;
                        case TV_INPUT_SOURCE_CVBS1:
                        case TV_INPUT_SOURCE_CVBS2:
                            settingName = "IN_CVBS";
                            break;
                        case TV_INPUT_SOURCE_ATV:
                            settingName = "IN_ATV";
                            break;
                        case TV_INPUT_SOURCE_DTV:
                            settingName = "IN_DTV";
                            break;
                        default:
                            settingName = "IN_NULL";
                            break;
                    }
                    // Only a real change of source moves the history and touches mute and patch;
                    // re-announcing the same input does nothing.
                    if (settingName != null && !settingName.equals(AwAudioSource)) {
                        AwAudioSourcePre = AwAudioSource;
                        AwAudioSource = settingName;
                        // Leaving the TV input unmutes at once. Switching to an input mutes it
                        // until a matching CHANGE broadcast unmutes it in the branch above.
                        if(AwAudioSource == "IN_NULL"){
                            Log.d(TAG, "TvInputSource UI Exit and setting audio_mute:false");
                            mAudioManagerEx.setParameters("audio_mute=false");
                        }else{
                            Log.d(TAG, "TvInputSource UI chane and setting audio_mute:true fisrt");
                            mAudioManagerEx.setParameters("audio_mute=true");
                        }
                        //Changed Audio Source ,so must set temp active devices prop with the change value.
                        Log.d( TAG, "UI TvInputSource: update the AudioSource: " + AwAudioSource);
                        // The input parameter is published before the patch is rebuilt, and the
                        // input is saved only after that.
                        mAudioManagerEx.setParameter(AudioManagerEx.AUDIO_INPUT_ACTIVE, AwAudioSource);
                        updateAudioPatch();
                        mAudioManagerEx.saveAudioInputDevice(AwAudioSource);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_AUDIO_SOURCE_CHANGE);

        filter.addAction(ACTION_AUDIO_SOURCE_CHANGE_FIRST);
        // High priority so this receiver runs early among ordered receivers of these broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        // Only a sender that may route audio changes the source.
        mContext.registerReceiver(mAudioSourceChangeReceiver, filter,
                android.Manifest.permission.MODIFY_AUDIO_ROUTING, null, Context.RECEIVER_EXPORTED);
    }

    /**
     * Maps plug and unplug events to a requested output name in out_dev. Anything that leaves
     * out_dev null, or equal to AwAudioOut, sends nothing. AwAudioOut itself changes only when a
     * settings broadcast carries the new "AudioOut".
     */
    private void initAudioDevicePlugReceiver() {
        mAudioDevicePlugReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String out_dev = null;
                Log.d(TAG, "action = " + action);

                if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                    // While a USB headset output is available, wired headset events are ignored so
                    // the USB route is kept.
                    int out_usbheadset_plug = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_USB_HEADSET, "");
                    if (out_usbheadset_plug == AudioSystem.DEVICE_STATE_AVAILABLE) {
                        return;
                    }

                    int state = intent.getIntExtra("state", 0);
                    int hasMicrophone = intent.getIntExtra("microphone", 0);
                    Log.d(TAG, "Now Headset Plug State?: " + state + " hasMic?: " + hasMicrophone);
                    // state != 0 with a microphone counts as a headset, and without one as
                    // headphones; state 0 clears both flags.
                    if (state != 0 && hasMicrophone != 0) {
                        HeadsetState = true;
                    } else if (state != 0 && hasMicrophone == 0) {
                        HeadphoneState = true;
                    } else {
                        HeadsetState = false;
                        HeadphoneState = false;
                    }

                    // Plugging in always requests "OUT_HP". Unplugging restores the previous
                    // output only when headphones are the current output, so unplugging while
                    // another output is active changes nothing.
                    if (state != 0) {
                        out_dev = "OUT_HP";
                    } else {
                        if (AwAudioOut.equals("OUT_HP")) {
                            out_dev = AwAudioOutPre;
                            Log.d(TAG, "Now OUT_HP device plug out, just reset to the pre out device: " + out_dev);
                        } else {
                            Log.d(TAG, "Now the outdev is not OUT_HP, but action, so do nothing just return here.");
                            return;
                        }
                    }
                } else if (action.equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                    || action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {

                    //check the out device plug in
                    int out_usbheadset_plug = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_USB_HEADSET, "");
                    int out_usbdevice_plug = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_USB_DEVICE, "");
                    int out_usbaccessory_plug = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_USB_ACCESSORY, "");

                    // Checked in order headset, device, accessory; the first available one sets
                    // UsbDeviceState, and that type is later used as the sink for "OUT_USB".
                    if (out_usbheadset_plug == AudioSystem.DEVICE_STATE_AVAILABLE) {
                        Log.d(TAG, "AUDIO OUT_USB_HEADSET DEVICE plug in.");
                        UsbDeviceState = AudioSystem.DEVICE_OUT_USB_HEADSET;
                        out_dev = "OUT_USB";
                    } else if (out_usbdevice_plug == AudioSystem.DEVICE_STATE_AVAILABLE) {
                        Log.d(TAG, "AUDIO OUT_USB_DEVICE DEVICE plug in.");
                        UsbDeviceState = AudioSystem.DEVICE_OUT_USB_DEVICE;
                        out_dev = "OUT_USB";
                    } else if (out_usbaccessory_plug == AudioSystem.DEVICE_STATE_AVAILABLE) {
                        Log.d(TAG, "AUDIO OUT_USB_ACCESSORY DEVICE plug in.");
                        UsbDeviceState = AudioSystem.DEVICE_OUT_USB_ACCESSORY;
                        out_dev = "OUT_USB";
                    } else {
                        // With no USB output available, input-only USB devices return early. If
                        // nothing is available at all, out_dev stays null and the final check
                        // sends nothing.
                        int in_usbheadset_plug = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_IN_USB_HEADSET, "");
                        int in_usbdevice_plug = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_IN_USB_DEVICE, "");
                        int in_usbaccessory_plug = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_IN_USB_ACCESSORY, "");

                        if(in_usbheadset_plug == AudioSystem.DEVICE_STATE_AVAILABLE
                            || in_usbdevice_plug == AudioSystem.DEVICE_STATE_AVAILABLE
                            || in_usbaccessory_plug == AudioSystem.DEVICE_STATE_AVAILABLE) {
                            Log.d(TAG, "AUDIO IN_USB DEVICES plug in.");
                            return;
                        }
                    }
                } else if (action.equals(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
                           || action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    // Any USB detach restores the previous output, but only when USB is the
                    // current output.
                    if (AwAudioOut.equals("OUT_USB")) {
                        out_dev = AwAudioOutPre;
                        Log.d(TAG, "Now OUT_USB device plug out, just reset to the pre out device: " + out_dev);
                    } else {
                        Log.d(TAG, "Now the outdev is not OUT_USB, but action, so do nothing just return here.");
                        return;
                    }
                } else if (action.equals(ACTION_AUDIO_A2DP_CHANGE)) {
                    // A missing state extra defaults to disconnected, which only acts when A2DP is
                    // the current output.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    Log.d(TAG, "A2dpConnected " + state);
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        /* config out device to bt */
                        long timeout = 1000;
                        long delay = 50;
                        long startTime = System.currentTimeMillis();
                        while (!mAudioManagerEx.isBluetoothA2dpOn()) {
                            if (System.currentTimeMillis() - startTime < timeout) {
                                try {
                                    Log.v(TAG, "AwAudio: waitting " + delay + "ms for a2dp device connected....");
                                    Thread.sleep(delay);
                                } catch (InterruptedException e) {
                                      Thread.currentThread().interrupt();
                                      Log.d(TAG, "AwAudio: sleeping for a2dp failed!!!\n");
                                      break;
                                }
                            } else {
                              Log.v(TAG, "AwAudio: waitting for a2dp device connectd timeout!!!\n");
                              break;
                            }

                        }
                        // Checked again after the loop, so a timeout or interrupt without A2DP on
                        // leaves out_dev null and nothing is sent.
                        if (mAudioManagerEx.isBluetoothA2dpOn()) {
                            out_dev = "OUT_A2DP";
                        }
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED && AwAudioOut.equals("OUT_A2DP")) {
                        out_dev = AwAudioOutPre;
                    }
                }

                // Sends only a real change; the request uses the same one-element list form as the
                // boot setup.
                if (out_dev != null && !out_dev.equals(AwAudioOut)){
                    //Changed Audio Out ,so must set temp active devices prop with the change value.
                    Log.d( TAG, "Audio Device Plug: update the temp AudioOut: " + out_dev);
                    ArrayList<String> array = new ArrayList<String>();
                    array.add(out_dev);
                    mAudioManagerEx.setAudioDeviceActive(array, AudioManagerEx.AUDIO_OUTPUT_ACTIVE);
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_AUDIO_A2DP_CHANGE);

        mContext.registerReceiver(mAudioDevicePlugReceiver, filter);
    }

    /**
     * Looks up the first port whose type equals the requested AudioSystem input type. It returns
     * null when type is 0, when listing fails (any nonzero status) or when nothing matches;
     * updateAudioPatch then stops without building a patch.
     */
    private AudioDevicePort findAudioDevicePort(int type) {
        if (type == 0) {
            Log.d(TAG, "updateAudioPatch -> findAudioDevicePort input type error: " + type);
            return null;
        }

        ArrayList<AudioDevicePort> devices = new ArrayList<AudioDevicePort>();
        if (mAudioManagerEx.listAudioDevicePorts(devices) != 0) {
            Log.d(TAG, "updateAudioPatch -> findAudioDevicePort list type failed: " + type);
            return null;
        }
        for (AudioDevicePort port : devices) {
            if (port.type() == type) {
                return port;
            }
        }
        Log.d(TAG, "cannot find the input source audioPort: " + type);
        return null;
    }

    /**
     * Fills sink with at most one port: the first whose type equals the requested type and also
     * has a bit set in the music stream's current device mask. It returns 0 on success and -1
     * otherwise, and the list is cleared first so a failure leaves it empty.
     */
    private int findAudioSinkFromAudioPolicy(List<AudioDevicePort> sink, int type) {
        sink.clear();
        ArrayList<AudioDevicePort> devices = new ArrayList<AudioDevicePort>();
        if (mAudioManagerEx.listAudioDevicePorts(devices) != 0) {
            Log.d(TAG, "findAudioSinkFromAudioPolicy list audiosink port failed!: " + type);
            return -1;
        }

        //get the current output devices of the music stream
        int targetDevice = mAudioManagerEx.getDevicesForStream(AudioSystem.STREAM_MUSIC);
        for (AudioDevicePort port : devices) {
            // Both tests must hold. Example: asking for the speaker while music is routed only to
            // wired headphones fails the mask test, so -1 comes back and no patch is built even
            // though a speaker port exists.
            if ((port.type() & targetDevice) !=0 && port.type() == type) {
                   sink.add(port);
                return 0;
            }
        }

        Log.d(TAG, "cannot find the output AudioSink: " + type);
       return -1;
    }

    /**
     * Rebuilds the single input-to-output patch from AwAudioSource and AwAudioOut. It always
     * releases the old one first, then finds the source port, the sink port, builds fixed configs
     * and creates the patch. Any failed lookup returns and leaves no patch held.
     */
    private void updateAudioPatch() {
        int ret = 0;

        /* firstly release the current AudioPatch */
        if (mAudioPatch != null) {
            ret = mAudioManagerEx.releaseAudioPatch(mAudioPatch);
            if (ret == 0) {
                Log.d(TAG, "updataAudioPatch -> Audio Patch Exist And Release Success !");
            } else {
                Log.d(TAG, "updateAudioPatch -> " + "Audio Patch Exist And Release Failed !!! -> " + ret);
            }
            // Cleared even if release failed, so a handle is never released twice.
            mAudioPatch = null;
        }

        // No patch is made for "IN_NULL", "IN_DTV" or an empty name; the release above has already
        // run, so switching to one of these only removes the previous route.
        if (AwAudioSource.equals("IN_NULL") || AwAudioSource.equals("IN_DTV") ||AwAudioSource.isEmpty()) {
            Log.d(TAG, "updateAudioPatch -> source null/dtv or null, should do nothing");
            return;
        }

        if (mAudioPatch == null) { /* there is no same audio patch */

            /* get the audio source port */
            switch (AwAudioSource) {
                case "IN_ATV":
                    mAudioSource = findAudioDevicePort(AudioSystem.DEVICE_IN_TV_TUNER);
                    break;
                case "IN_HDMIRX":
                    mAudioSource = findAudioDevicePort(AudioSystem.DEVICE_IN_HDMI);
                    break;
                case "IN_USB":
                    mAudioSource = findAudioDevicePort(AudioSystem.DEVICE_IN_USB_DEVICE);//other is USB_HEADSET and USB_ACCESSORY
                    break;
                case "IN_MIC":
                    mAudioSource = findAudioDevicePort(AudioSystem.DEVICE_IN_BUILTIN_MIC);
                    break;
                case "IN_CVBS":
                    mAudioSource = findAudioDevicePort(AudioSystem.DEVICE_IN_LINE);
                    break;
                case "IN_DTV":
                case "IN_NULL":
                default:
                    mAudioSource = null;
                    Log.d(TAG, "Now No Input Source or DTV Source And do nothing");
                    break;
            }

            if (mAudioSource == null) {
                Log.d(TAG, "updateAudioPatch -> find AudioSource failed: " + AwAudioSource);
                return;
            }

            /* get the audio sink port */
            int sinkType = AudioSystem.DEVICE_OUT_SPEAKER;
            switch (AwAudioOut) {
                case "OUT_SPK":
                    sinkType = AudioSystem.DEVICE_OUT_SPEAKER;
                    break;
                case "OUT_HP":
                    sinkType = AudioSystem.DEVICE_OUT_WIRED_HEADPHONE;
                    break;
                case "OUT_A2DP":
                    sinkType = AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP;
                    break;
                case "OUT_USB":
                    // Uses the USB type recorded on attach; 0 until then, which makes the sink
                    // lookup fail.
                    sinkType = UsbDeviceState;
                    break;
                case "OUT_ARC":
                    sinkType = AudioSystem.DEVICE_OUT_HDMI_ARC;
                    break;
                case "OUT_OWA":
                    sinkType = AudioSystem.DEVICE_OUT_SPDIF;
                    break;
            }
            // A fresh list each time, so no port from an earlier call is reused.
            mAudioSink = new ArrayList<AudioDevicePort>();
            if (findAudioSinkFromAudioPolicy(mAudioSink, sinkType) != 0) {
                Log.d(TAG, "updateAudioPatch -> findAudioSinkFromAudioPolicy failed! AudioOut: " + AwAudioOut);
                return;
            }

		    /* create the audio patch */
            List<AudioPortConfig> sinkConfig = new ArrayList<AudioPortConfig>();
            // Every sink and the source get a fixed 48000 Hz, stereo, 16-bit PCM config; there is
            // no negotiation with the device's supported formats.
            for (AudioDevicePort port : mAudioSink) {
                sinkConfig.add(port.buildConfig(48000, AudioFormat.CHANNEL_OUT_STEREO,
                               AudioFormat.ENCODING_PCM_16BIT, null));
            }
            Log.d(TAG, "\n " + "sinkConfig=" + sinkConfig);

            final AudioDevicePortConfig sourceConfig = mAudioSource.buildConfig(48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, null);
            Log.d(TAG, "\n " + "sourceConfig:=" + sourceConfig);

            // The one-element array is an out slot for createAudioPatch; whatever element 0 holds
            // afterwards becomes mAudioPatch.
            final AudioPatch[] audioPatchArray = new AudioPatch[] {mAudioPatch};
            ret = mAudioManagerEx.createAudioPatch(audioPatchArray, new AudioPortConfig[] {sourceConfig},
                                                  sinkConfig.toArray(new AudioPortConfig[sinkConfig.size()]));

            if (ret == 0) {
                Log.d(TAG, "updateAudioPatch Success!-> AudioSource: " + AwAudioSource + ", AudioOut: " + AwAudioOut);
            } else {
                Log.d(TAG, "AudioPatch Create Failed !!! -> " + ret);
            }

            // Stored even when ret is nonzero; the next call releases it if it is not null.
            mAudioPatch = audioPatchArray[0];
        } else {
            Log.d(TAG, "AudioPatch has been create!");
        }
    }
}
