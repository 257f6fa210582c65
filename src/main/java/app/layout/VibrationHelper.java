/*
 * Turns a table of step tables into an Android vibration waveform. Each step adds two timings, its
 * delay then its duration. It also adds two amplitudes: 0 for the delay and the step's amplitude
 * or -1 for the duration, -1 being Android's default-amplitude value. A true first element in the
 * optional second parameter repeats the pattern. The method returns without vibrating for an empty
 * table or when there is no vibrator. On API 26 and above it also returns when every timing is
 * zero.
 */
package app.layout;

import android.app.Service;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Plays a vibration pattern described by a Lua table of steps, each with
 * a delay, a duration and an optional amplitude.
 */
public final class VibrationHelper {


    public static void vibratePattern(Object[] params) {
        if(((LuaTable) params[0]).list.size() == 0)
            return;
        // A repeat of -1 plays the pattern once. A repeat of 0 restarts it from the first timing
        // until the vibration is cancelled.
        int repeat = -1;
        if (params.length > 1 && params[1] != LuaNil.nil) {
            Boolean b = (Boolean) LuaValues.getElement(params[1], 0);
            if (b != null && b) {
                repeat = 0;
            }

        }
        long[] l = null;
        if(params[0] instanceof LuaTable) {
            LuaTable tab = (LuaTable)params[0];
            Vector<Long> delays = new Vector <Long>();
            Vector<Integer> amplitudes = new Vector <Integer>();
            int len = tab.list.size();
            for(int i=0;i<len;i++) {
                LuaTable tmpTab = (LuaTable) tab.list.get(i);
                // A missing value counts as 0. Negative values are clamped to 0, and fractions are
                // cut off by the cast to long. Example: a delay of 150.7 becomes 150 and a delay
                // of -20 becomes 0.
                Object o = LuaValues.getElement(tmpTab.getTable("delay"), 1);
                double d = 0.0;
                if (o != null) {
                    d = (Double) o;
                    if (d < 0)
                        d = 0.0;
                }
                delays.add((long) d);
                o = LuaValues.getElement(tmpTab.getTable("duration"), 1);
                d = 0.0;
                if (o != null) {
                    d = (Double) o;
                    if (d < 0)
                        d = 0.0;
                }
                delays.add((long) d);
                o = LuaValues.getElement(tmpTab.getTable("amplitude"), 1);
                int amp = -1;
                if (o != null) {
                    amp = ((Double) o).intValue();
                    // An amplitude outside 0 to 255 falls back to -1.
                    if (amp < 0 || amp > 255)
                        amp = -1;
                }
                // Example: the step {delay 100, duration 200, amplitude 128} adds timings [100,
                // 200] and amplitudes [0, 128], so the motor is off for 100 ms and then runs at
                // 128 for 200 ms.
                amplitudes.add(0);
                amplitudes.add(amp);
            }
            Long[] objValues = new Long[delays.size()];
            l = new long[(delays.toArray(objValues)).length];
            int index = 0;
            // Set when at least one timing is non-zero. Only the API 26+ path checks it.
            boolean anyTiming = false;
            for(Long o:objValues) {
                l[index++] = o != null ? o : 0;
                anyTiming |= l[index - 1] != 0;
            }
            Integer[] amplitudeObjectValues = new Integer[amplitudes.size()];
            final int[] amp = new int[(amplitudes.toArray(amplitudeObjectValues)).length];
            index = 0;
            for(Integer o:amplitudeObjectValues) {
                amp[index++] = o != null ? o : -1;
            }
            Vibrator vibrator = (Vibrator) KonyMain.getAppContext().getSystemService(Service.VIBRATOR_SERVICE);
            if(vibrator==null){
                return;
            }
            if(!vibrator.hasVibrator()){
                return;
            }
            // On API 26 and above, a waveform is built with the amplitudes only if the device has
            // amplitude control. Below that level, the timing-only call is used and the amplitudes
            // are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!anyTiming)
                    return;
                boolean amplitudeHasControl = vibrator.hasAmplitudeControl();
                VibrationEffect effect = amplitudeHasControl ? VibrationEffect.createWaveform(l, amp, repeat) : VibrationEffect.createWaveform(l, repeat);
                vibrator.vibrate(effect);
            } else {
                vibrator.vibrate(l, repeat);
            }

        }
    }

}
