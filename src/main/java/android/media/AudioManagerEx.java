package android.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Extends AudioManager with named input/output device selection. It keeps the chosen devices in
 * Settings.System, pushes them to the audio HAL through key/value parameters, and announces each
 * change with ACTION_AUDIO_SETTING_CHANGE.
 */
public class AudioManagerEx extends AudioManager {
    private static final String TAG = "AwAudioManagerEx";

    // Global A/V settings changed broadcast action.
    public static final String ACTION_AUDIO_SETTING_CHANGE =
            "android.media.AUDIO_SETTING_CHANGE";

    /** AudioManager Output Devices types interface.
     *  Base OUTPUT audio types:
     *     OUT_NULL : None OUTPUT
     *     OUT_SPK : Speaker OUTPUT
     *     OUT_HP :  HEADPHONE OUTPUT
     *     OUT_OWA : Optical S/PDIF OUTPUT
     *     OUT_ARC : HDMI-Arc OUTPUT
     *     OUT_A2DP: Bluetooth OUTPUT
     *     OUT_USB : Usb digital OUTPUT
     */
    public static final String AUDIO_OUT_NULL = "OUT_NULL";   // None OUTPUT
    public static final String AUDIO_OUT_SPK = "OUT_SPK";      // Speaker OUTPUT
    public static final String AUDIO_OUT_HP = "OUT_HP";        // HEADPHONE OUTPUT
    public static final String AUDIO_OUT_OWA = "OUT_OWA";      // Optical S/PDIF OUTPUT
    public static final String AUDIO_OUT_ARC = "OUT_ARC";      // HDMI-Arc OUTPUT
    public static final String AUDIO_OUT_A2DP = "OUT_A2DP";    // Bluetooth OUTPUT
    public static final String AUDIO_OUT_USB = "OUT_USB";      // Usb digital OUTPUT

    /** AudioManager Input Devices types interface.
     *  Base INPUT audio types:
     *      IN_NULL : None INPUT
     *      IN_ATV : ATV INPUT
     *      IN_DTV : DTV INPUT
     *      IN_HDMIRX : HDMIRX INPUT
     *      IN_CVBS : CVBS INPUT
     *      IN_MIC : MIC INPUT
     *      IN_USB : USB INPUT
     */
    public static final String AUDIO_IN_NULL = "IN_NULL";     // None INPUT
    public static final String AUDIO_IN_ATV = "IN_ATV";       // ATV INPUT
    public static final String AUDIO_IN_DTV = "IN_DTV";       // DTV INPUT
    public static final String AUDIO_IN_HDMIRX = "IN_HDMIRX";     // HDMIRX INPUT
    public static final String AUDIO_IN_CVBS = "IN_CVBS";       // CVBS INPUT
    public static final String AUDIO_IN_MIC = "IN_MIC";       // MIC INPUT
    public static final String AUDIO_IN_USB = "IN_USB";       // USB INPUT

    /** AudioManager Devices flags index interface.
     *  Base devices flags index:
     *     AUDIO_INPUT_TYPE : Flag ALL INPUT Devices
     *     AUDIO_OUTPUT_TYPE : Flag ALL OUTPUT Devices
     *     AUDIO_INPUT_ACTIVE : Flag ALL INPUT Active Devices
     *     AUDIO_OUTPUT_ACTIVE : Flag ALL OUTPUT Active Devices
     */
    public static final String AUDIO_INPUT_TYPE = "audio_devices_in";
    /**
     * These four strings double as parameter keys for getParameters/setParameter. The two *_ACTIVE
     * keys are also the only accepted state argument for the setters below.
     */
    public static final String AUDIO_OUTPUT_TYPE = "audio_devices_out";
    public static final String AUDIO_INPUT_ACTIVE = "audio_devices_in_active";
    public static final String AUDIO_OUTPUT_ACTIVE = "audio_devices_out_active";

    // Audio raw data mode Type Property:
    // Set Audio raw data mode to pcm/hdmi/arc/owa
    private static final String PROP_RAWDATA_KEY = "mediasw.sft.rawdata";
    private static final String PROP_RAWDATA_MODE_PCM = "PCM";
    private static final String PROP_RAWDATA_MODE_HDMI_RAW = "HDMI_RAW";
    private static final String PROP_RAWDATA_MODE_ARC_RAW = "ARC_RAW";
    private static final String PROP_RAWDATA_MODE_OWA_RAW = "OWA_RAW";

    /**
     * Written only by saveAudioOutputDevice, together with the "audio_output_save" setting. Input
     * devices have no matching property.
     */
    static private final String PROP_OUTPUT_ACTIVE_KEY = "persist.system.audio.output.active";

    private final Context mContextEx;
    // Bluetooth
    static String macAddress;

    /**
     * @hide
     * Constructor.  Used in a general case
     * @param context
     */
    public AudioManagerEx(Context context) {
        super(context);

        // Keeps the application context rather than the caller's. All settings access and the
        // broadcast below go through it.
        mContextEx = context.getApplicationContext();

        Log.d(TAG, "AudioManagerEx");
    }

    /**
     * @hide
     * This function is used to get audio parameter
     * @param key scene to get audio parameter
     * @return audio parameter which get
     */
    public String getAudioParameters(String key) {
        // Returns null when the HAL gives no reply.
        String ret = getParameters(key);
        if (ret == null) {
            Log.d(TAG, "getAudioParameters -> Bad Input Param! get list null");
            return null;
        }

        int len = ret.length();
        // Removes only the last character, whatever it is, once any "=" appears. For example,
        // "OUT_SPK=" becomes "OUT_SPK".
        if (ret.contains("=")) {
            ret = ret.substring(0, len - 1);
        }

        return ret;
    }

    /**
     * @hide
     * This function is used to set audio parameter
     * @param key scene to set audio parameter
     * @param val value to set
     */
    public void setAudioParameters(String key, String val) {
        setParameter(key, val);
    }

    /**
     * @hide
     * This function is used to get audio deviceslist
     * @param type which is in or out type to get audio devices
     * @return audio devices which get
     */
    public ArrayList<String> getAudioDevices(String type) {
        // type must be non-null, since equals is called on it. Any key other than the two *_TYPE
        // keys yields null, not an empty list.
        if(!type.equals(AUDIO_INPUT_TYPE) && !type.equals(AUDIO_OUTPUT_TYPE)) {
            Log.d(TAG, "getAudioDevices -> Bad Input Param! Just return null!");
            return null;
        }

        ArrayList<String> arrDevices = new ArrayList<String>();

        String ret = getParameters(type);
        if (ret == null) {
            Log.d(TAG, "getAudioDevices -> Bad Input Param! get list null!");
            return null;
        }
        // Splits the comma list and trims a trailing "=" from each piece. Empty pieces are
        // dropped, so "OUT_SPK,OUT_HP=" gives [OUT_SPK, OUT_HP] and "" gives an empty list.
        String[] arr = ret.split(",");
        for ( String audio : arr ) {
            int len = audio.length();
            if (audio.contains("=")) {
                audio = audio.substring(0, len - 1);
            }
            if (!"".equals(audio)) {
                arrDevices.add(audio);
            }
        }

        return arrDevices;
    }

    /**
     * @hide
     * This function is used to get current active audio (device+type)
     * @param type which is in or out type to get current active audio (device+type)
     * @return current active audio (device+type) which get
     */
    public ArrayList<String> getAudioDeviceActive(String type) {
        // Same parsing rules as getAudioDevices, but it accepts only the two *_ACTIVE keys.
        if(!type.equals(AUDIO_INPUT_ACTIVE) && !type.equals(AUDIO_OUTPUT_ACTIVE)) {
            Log.d(TAG, "getAudioDeviceActive -> Bad Input Param! Just return null!");
            return null;
        }

        ArrayList<String> arrAudio = new ArrayList<String>();

        String ret = getParameters(type);
        if (ret == null) {
            Log.d(TAG, "getAudioDeviceActive -> Bad Input Param! get list null!");
            return null;
        }

        Log.v(TAG, "getAudioDeviceActive -> type "+type+"  list "+ret);

        String[] arr = ret.split(",");
        for ( String audio : arr ) {
            int len = audio.length();
            if (audio.contains("=")) {
                audio = audio.substring(0, len - 1);
            }
            if (!"".equals(audio)) {
                arrAudio.add(audio);
            }
        }

        Log.v(TAG, "getAudioDeviceActive -> "+ arrAudio);

        return arrAudio;
    }

    /**
     * @hide
     * This function is used to send current active audio  device+type broadcast
     * @param audio  current active audio device+type
     * @param state Active audio devices
     */
    public void setAudioDeviceActiveBroadcast(String audio, String state) {
        // state is checked before audio, so a null state throws rather than logging. A null audio
        // is rejected.
        if ( (!state.equals(AUDIO_INPUT_ACTIVE) && !state.equals(AUDIO_OUTPUT_ACTIVE)) || audio == null ) {
            Log.d(TAG, "setAudioDeviceActiveBroadcast ERROR! -> audio:" + audio + ", state:" + state);
            return;
        }

        Intent intent = new Intent(ACTION_AUDIO_SETTING_CHANGE);
        // The extra key tells receivers the direction: "AudioOut" for output, "AudioIn" for input.
        if (state.equals(AUDIO_OUTPUT_ACTIVE))
            intent.putExtra("AudioOut", audio);
        else
            intent.putExtra("AudioIn", audio);

        mContextEx.sendOrderedBroadcastAsUser(intent, UserHandle.SYSTEM, null, null, null, 0, null, null);
    }

    /**
     * @hide
     * This function is used to set audio Pass through mode
     * @param audio  setting audio device
     */
    public void setAudioDevicePassthroughMode(String audio) {
        final ContentResolver cr = mContextEx.getContentResolver();

        // Only a stored value of exactly 1 enables pass-through. An unset or any other value falls
        // to the PCM branch. audio is dereferenced only when pass-through is on, so null audio is
        // tolerated when it is off.
        boolean state = Settings.System.getInt(cr, "enable_pass_through", 0) == 1;
        Log.d(TAG, "UI setAudioDevicePassThrough = " + state + ", audio: " + audio);

        if (state && audio.equals(AUDIO_OUT_OWA)) {
            // OWA Case
            SystemProperties.set(PROP_RAWDATA_KEY, PROP_RAWDATA_MODE_OWA_RAW);
            Log.d(TAG, "Actually setAudioDevicePassThrough Prop: " + PROP_RAWDATA_MODE_OWA_RAW);
            setParameter(PROP_RAWDATA_KEY, PROP_RAWDATA_MODE_OWA_RAW);
        } else if (state && audio.equals(AUDIO_OUT_ARC)) {
            // ARC Case
            SystemProperties.set(PROP_RAWDATA_KEY, PROP_RAWDATA_MODE_ARC_RAW);
            Log.d(TAG, "Actually setAudioDevicePassThrough Prop: " + PROP_RAWDATA_MODE_ARC_RAW);
            setParameter(PROP_RAWDATA_KEY, PROP_RAWDATA_MODE_ARC_RAW);
        } else {
            // PCM Case
            SystemProperties.set(PROP_RAWDATA_KEY, PROP_RAWDATA_MODE_PCM);
            Log.d(TAG, "Actually setAudioDevicePassThrough Prop: " + PROP_RAWDATA_MODE_PCM);
            setParameter(PROP_RAWDATA_KEY, PROP_RAWDATA_MODE_PCM);
        }
    }

    /**
     * @hide
     * This function is used to set audio (device+type)
     * @param devices which is in or out type to get audio (device+type)
     * @param state Active audio devices
     */
    public void setAudioDeviceActive(ArrayList<String> devices, String state) {
        if ( (!state.equals(AUDIO_INPUT_ACTIVE) && !state.equals(AUDIO_OUTPUT_ACTIVE)) || devices == null) {
            Log.d(TAG, "setAudioDeviceActive ERROR! -> dev:" + devices + ", state:" + state);
            return;
        }

        String audio = null;

        // Only the first entry is used; the rest of the list is ignored. An empty list returns
        // without any change or broadcast.
        if (devices.size() > 0) {
            audio = devices.get(0);
        } else {
            Log.d(TAG, "setAudioDeviceActive -> get devices(0) failed and just return!");
            return;
        }

        // A null or empty first entry falls back to AUDIO_OUT_SPK.
        if (audio == null || audio.equals("")) {
            Log.d(TAG, "setAudioDeviceActive -> audio: " + audio + " ERROR! and set default " + AUDIO_OUT_SPK + "!!!");
            audio = AUDIO_OUT_SPK;
        }

        Log.d(TAG, "setAudioDeviceActive audio: " + audio + "  " + "Start......");

        if (state.equals(AUDIO_OUTPUT_ACTIVE)) {
            // The previous device comes from the "audio_output_save" setting. Nothing stored
            // counts as OUT_NULL, so the withdrawal switch has a case for it.
            String audioPre = getAudioOutputDevice();
            if (audioPre == null || audioPre.equals("")) {
                audioPre = AUDIO_OUT_NULL;
            }

            // Applied before the same-device check, so reselecting the current output still
            // refreshes the raw-data mode.
            setAudioDevicePassthroughMode(audio);

            // Reselecting the current device returns before any connection change, save or
            // broadcast.
            if (audio.equals(audioPre)) {
                Log.d(TAG, "setAudioDeviceActive -> setting the same audio, so just return!");
                return;
            }

            Log.d(TAG, "setAudioDeviceActive -> audioOut:" + audio + ", audioOutPre:" + audioPre);
            // Result of the last connection state change; an unknown device counts as failure
            int ret = 1;
            // AvaliableAudioDevice
            switch (audio) {
                case AUDIO_OUT_SPK: {
                    ret = AudioSystem.setDeviceConnectionState(
                                    new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_SPEAKER, "", "AUDIO_SPK"),
                                    AudioSystem.DEVICE_STATE_AVAILABLE, 0);
                    Log.d(TAG, "setAudioDeviceActive -> Avaliable audio device:" + audio + " ret = " + ret);
                }
                break;

                // If a wired headset is already reported on, no connection call is made and the
                // step counts as success (ret 0).
                case AUDIO_OUT_HP: {
                    ret = 0;
                    if( !isWiredHeadsetOn() ) {
                        ret = AudioSystem.setDeviceConnectionState(
                                        new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_WIRED_HEADPHONE, "", "AUDIO_HEADPHONE"),
                                        AudioSystem.DEVICE_STATE_AVAILABLE, 0);
                    }
                    Log.d(TAG, "setAudioDeviceActive -> Avaliable audio device:" + audio + " ret = " + ret);
                }
                break;

                case AUDIO_OUT_OWA: {
                    ret = AudioSystem.setDeviceConnectionState(
                                    new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_SPDIF, "", "AUDIO_OWA"),
                                    AudioSystem.DEVICE_STATE_AVAILABLE, 0);
                    Log.d(TAG, "setAudioDeviceActive -> Avaliable audio device:" + audio + " ret = " + ret);
                }
                break;

                case AUDIO_OUT_ARC: {
                    ret = AudioSystem.setDeviceConnectionState(
                                    new AudioDeviceAttributes( AudioSystem.DEVICE_OUT_HDMI_ARC,"", "AUDIO_HDMI_ARC"),
                                    AudioSystem.DEVICE_STATE_AVAILABLE, 0);
                    Log.d(TAG, "setAudioDeviceActive -> Avaliable audio device:" + audio + " ret = " + ret);
                }
                break;

                // No connection state call is made here. The address of the first bonded device is
                // stored in the static macAddress, shared by all instances, and the step always
                // counts as success.
                case AUDIO_OUT_A2DP: {
                    BluetoothAdapter myBtAdapter = BluetoothAdapter.getDefaultAdapter();
                    Iterator<BluetoothDevice> it = myBtAdapter.getBondedDevices().iterator();

                    if(it.hasNext()){
                      BluetoothDevice btDevice = it.next();
                      macAddress = btDevice.getAddress();
                      Log.d(TAG, "bluetooth macAddress " + macAddress);
                    }

                    ret = 0;
                    Log.d(TAG, "setAudioDeviceActive -> Avaliable audio device:" + audio);
                }
                break;

                // An unrecognised device name leaves ret at 1, so it is neither passed to the HAL
                // nor saved below, and the previous device is not withdrawn.
                default:
                break;
            }

            // The device is stored and sent to the HAL only after a successful connect. On failure
            // the saved output stays the previous one, and it stays connected.
            if (ret == 0) {
                Log.d(TAG,"setAudioDeviceActive -> Avaliable audio succeed with device:" + audio);
                setParameter(state, audio);
                saveAudioOutputDevice(audio);
            }
            else {
                Log.d(TAG,"setAudioDeviceActive -> Avaliable audio failed with device:" + audio);
            }

            // UnAvaliablePreAudioDevice, once the new device is connected
            if (ret == 0)
            switch (audioPre) {
                case AUDIO_OUT_SPK: {
                    ret = AudioSystem.setDeviceConnectionState(
                                    new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_SPEAKER, "", "AUDIO_SPK"),
                                    AudioSystem.DEVICE_STATE_UNAVAILABLE, 0);
                    Log.d(TAG, "setAudioDeviceActive -> UnAvaliable audio device:" + audioPre );
                    }
                break;

                // Mirrors the connect case: disconnect only if a wired headset is currently
                // reported on, otherwise succeed with ret 0.
                case AUDIO_OUT_HP: {
                    ret = 0;
                    if( isWiredHeadsetOn() ) {
                        ret = AudioSystem.setDeviceConnectionState(
                                    new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_WIRED_HEADPHONE, "", ""),
                                    AudioSystem.DEVICE_STATE_UNAVAILABLE, 0);
                    }
                    Log.d(TAG, "setAudioDeviceActive -> UnAvaliable audio device:" + audioPre );
                }
                break;

                case AUDIO_OUT_OWA: {
                    ret = AudioSystem.setDeviceConnectionState(
                                new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_SPDIF, "", ""),
                                AudioSystem.DEVICE_STATE_UNAVAILABLE, 0);
                    Log.d(TAG, "setAudioDeviceActive -> UnAvaliable pre audio device:" + audioPre );
                    }
                break;

                case AUDIO_OUT_ARC: {
                    ret = AudioSystem.setDeviceConnectionState(
                                new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_HDMI_ARC, "", ""),
                                AudioSystem.DEVICE_STATE_UNAVAILABLE, 0);
                    Log.d(TAG, "setAudioDeviceActive -> UnAvaliable pre audio device:" + audioPre );
                    }
                break;

                case AUDIO_OUT_A2DP: {
                    Log.d(TAG, "bluetooth macAddress " + macAddress);
                    ret = 0;
                    Log.d(TAG, "setAudioDeviceActive -> UnAvaliable pre audio device:" + audioPre );
                    }
                break;

                case AUDIO_OUT_NULL: {
                    ret = 0;
                    Log.d(TAG, "setAudioDeviceActive -> UnAvaliable pre audio device:" + audioPre );
                    }
                break;

                default:
                break;
            }

            // Read after the connection changes. A result of 0 means STREAM_MUSIC routes to no
            // device at all, which is logged as an error.
            int device = getDevicesForStream(AudioSystem.STREAM_MUSIC);
            Log.d(TAG, "setAudioDeviceActive: after setting device: 0x" + Integer.toHexString(device));

            if (device == 0) Log.d(TAG, "******ERROR******: setAudioDeviceActive after setting device none!!! audio: " + audio + ", audioPre: "+ audioPre);

            if (ret == 0) {
                Log.d(TAG,"setAudioDeviceActive -> UnAvaliable succeed pre audio device:" + audioPre);
            }
            else {
                Log.e(TAG, "setDeviceConnectionState UnAvaliable failed with audioPre: "+ audioPre);
            }
        } // end of state.equals(AUDIO_OUTPUT_ACTIVE)

        // AvaliableAudioDevice
        if (state.equals(AUDIO_INPUT_ACTIVE)) {
            // The input side makes no connection state calls. It only updates the HAL parameter
            // and the stored setting.
            String audioPre = getAudioInputDevice();
            if (audioPre == null || audioPre.equals(""))
                audioPre = AUDIO_IN_NULL;

            Log.d(TAG, "setAudioDeviceActive -> audioIn:" + audio + ", audioInPre:" + audioPre);

            // Reselecting the current input returns before the broadcast.
            if (audio.equals(audioPre)) {
                Log.d(TAG, "setAudioDeviceActive -> setting the same audio so just return!");
                return;
            }

            setParameter(state, audio);
            saveAudioInputDevice(audio);
        }

        // Reached for both directions unless an early return fired. It is sent even when the
        // output connect step failed.
        setAudioDeviceActiveBroadcast(audio, state);

        final int userSelectedCurrentVol = getStreamVolume(AudioSystem.STREAM_MUSIC);
        Log.d(TAG, "AwAudio: getStreamVolume: " + userSelectedCurrentVol);

        Log.d(TAG, "setAudioDeviceActive audio: " + audio + "  " + "Finished......");
    }

    /**
     * @hide
     * This function is used to set audio passthrough mode to settings provider
     * @param mode audio passthrough mode to stored into settings provider
     */
    public void setAudioPassThroughMode(int mode) {
        ContentResolver cr = mContextEx.getContentResolver();

        // Read back by setAudioDevicePassthroughMode; only the value 1 enables raw-data output
        // there.
        Settings.System.putInt(cr, "enable_pass_through", mode);
        Log.d(TAG, "Update Settings.System.ENABLE_PASS_THROUGH: " + mode);
    }

    /**
     * @hide
     * This function is used to get audio passthrough mode from settings provider
     * @return audio passthrough mode
     */
    public int getAudioPassThroughMode() {
        ContentResolver cr = mContextEx.getContentResolver();

        // Returns 0 when the setting was never written.
        return Settings.System.getInt(cr, "enable_pass_through", 0);
    }

    /**
     * @hide
     * This function is used to save uasing audio output device into settings provider
     * @param audio uasing audio output device to stored into settings provider
     */
    public void saveAudioOutputDevice(String audio) {
        ContentResolver cr = mContextEx.getContentResolver();
        // The setting is what getAudioOutputDevice reads back. The system property carries the
        // same value.
        Settings.System.putString(cr, "audio_output_save", audio);
        Log.d(TAG, "Update Settings.System.AUDIO_OUTPUT_SAVE: " + audio);
        SystemProperties.set(PROP_OUTPUT_ACTIVE_KEY, audio);
    }

    /**
     * @hide
     * This function is used to get using audio output device
     * @return using audio output device
     */
    public String getAudioOutputDevice() {
        ContentResolver cr = mContextEx.getContentResolver();

        // Returns null when nothing has been saved. setAudioDeviceActive treats null like
        // OUT_NULL.
        return Settings.System.getString(cr, "audio_output_save");
    }

    /**
     * @hide
     * This function is used to save uasing audio input device into settings provider
     * @param audio using audio input device to stored into settings provider
     */
    public void saveAudioInputDevice(String audio) {
        ContentResolver cr = mContextEx.getContentResolver();

        // Input has only the setting, with no system property mirror.
        Settings.System.putString(cr, "audio_input_save", audio);
        Log.d(TAG, "Update Settings.System.AUDIO_INPUT_SAVE: " + audio);
    }

    /**
     * @hide
     * This function is used to get using audio input device
     * @return using audio input device
     */
    public String getAudioInputDevice() {
        ContentResolver cr = mContextEx.getContentResolver();

        // Returns null when nothing has been saved. setAudioDeviceActive treats null like IN_NULL.
        return Settings.System.getString(cr, "audio_input_save");
    }

    /**
     * @hide
     * This function is used to save previous audio output device into settings provider
     * @param audio previous audio output device to stored into settings provider
     */
    public void savePreAudioOutputDevice(String audio) {
        ContentResolver cr = mContextEx.getContentResolver();

        // Stored under its own key, separate from the current-device key "audio_output_save".
        Settings.System.putString(cr, "audio_output_pre_save", audio);
        Log.d(TAG, "Update Settings.System.AUDIO_OUTPUT_PRE_SAVE: " + audio);
    }

    /**
     * @hide
     * This function is used to get previous audio output device
     * @return previous audio output device
     */
    public String getPreAudioOutputDevice() {
        ContentResolver cr = mContextEx.getContentResolver();

        return Settings.System.getString(cr, "audio_output_pre_save");
    }

    /**
     * @hide
     * This function is used to save previous audio input device into settings provider
     * @param audio previous audio input device to stored into settings provider
     */
    public void savePreAudioInputDevice(String audio) {
        ContentResolver cr = mContextEx.getContentResolver();

        // Stored under its own key, separate from the current-device key "audio_input_save".
        Settings.System.putString(cr, "audio_input_pre_save", audio);
        Log.d(TAG, "Update Settings.System.AUDIO_INPUT_PRE_SAVE: " + audio);
    }

    /**
     * @hide
     * This function is used to get previous audio input device
     * @return previous audio input device
     */
    public String getPreAudioInputDevice() {
        ContentResolver cr = mContextEx.getContentResolver();

        return Settings.System.getString(cr, "audio_input_pre_save");
    }
}
