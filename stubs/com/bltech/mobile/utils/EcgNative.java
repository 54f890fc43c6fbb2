package com.bltech.mobile.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ECG algorithm library (native library ecgalgo), which can't be had: it finds
 * the beats of an ECG file and works out its heart rate variability.
 *
 * File format: text, one integer sample per line, recorded at the rate given to EcgIni, in
 * samples per second. A beat is the highest sample of each run above 60% of the file's range.
 */
public class EcgNative {
	private static int sampleRate = 250;

	/** Sets the rate, in samples per second, of the files read next. */
	public static void EcgIni(int rate) {
		sampleRate = rate;
	}

	/**
	 * Fills HRV_des with the mean RR interval (ms), SDNN (ms), RMSSD (ms), lowest, highest and mean
	 * heart rate (bpm), and analyze with the file's problems (1 where found): [0] fast rhythm (mean
	 * above 100 bpm), [1] slow rhythm (below 60 bpm), [2] irregular rhythm (SDNN above 10% of the
	 * mean RR), [3] premature beat (an RR below 80% of the mean), [4] pause (an RR above 2 s),
	 * [7] missed beat (an RR above 150% of the mean). Returns the HRV figure, 20 ln(RMSSD), or 0
	 * when the file can't be read or holds fewer than three beats; the arrays are then untouched.
	 */
	public static float HRV_des(String path, int[] HRV_des, int[] analyze) {
		List<Integer> samples = new ArrayList<Integer>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					samples.add(Integer.parseInt(line.trim()));
				}
			}
		} catch (IOException | NumberFormatException e) {
			return 0;
		}
		List<Integer> beats = findBeats(samples);
		if (beats.size() < 3) {
			return 0;
		}
		double[] rr = new double[beats.size() - 1];
		double mean = 0, minRr = Double.MAX_VALUE, maxRr = 0;
		for (int i = 0; i < rr.length; i++) {
			rr[i] = (beats.get(i + 1) - beats.get(i)) * 1000.0 / sampleRate;
			mean += rr[i] / rr.length;
			minRr = Math.min(minRr, rr[i]);
			maxRr = Math.max(maxRr, rr[i]);
		}
		double variance = 0, successive = 0;
		for (int i = 0; i < rr.length; i++) {
			variance += (rr[i] - mean) * (rr[i] - mean) / rr.length;
			if (i > 0) {
				successive += (rr[i] - rr[i - 1]) * (rr[i] - rr[i - 1]) / (rr.length - 1);
			}
		}
		double sdnn = Math.sqrt(variance);
		double rmssd = Math.sqrt(successive);
		int meanHr = (int) Math.round(60000 / mean);
		HRV_des[0] = (int) Math.round(mean);
		HRV_des[1] = (int) Math.round(sdnn);
		HRV_des[2] = (int) Math.round(rmssd);
		HRV_des[3] = (int) Math.round(60000 / maxRr);
		HRV_des[4] = (int) Math.round(60000 / minRr);
		HRV_des[5] = meanHr;
		analyze[0] = meanHr > 100 ? 1 : 0;
		analyze[1] = meanHr < 60 ? 1 : 0;
		analyze[2] = sdnn > mean * 0.1 ? 1 : 0;
		analyze[3] = minRr < mean * 0.8 ? 1 : 0;
		analyze[4] = maxRr > 2000 ? 1 : 0;
		analyze[7] = maxRr > mean * 1.5 ? 1 : 0;
		return rmssd > 0 ? (float) (20 * Math.log(rmssd)) : 0;
	}

	private static List<Integer> findBeats(List<Integer> samples) {
		List<Integer> beats = new ArrayList<Integer>();
		if (samples.isEmpty()) {
			return beats;
		}
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int sample : samples) {
			min = Math.min(min, sample);
			max = Math.max(max, sample);
		}
		double threshold = min + (max - min) * 0.6;
		int peak = -1;
		for (int i = 0; i < samples.size(); i++) {
			if (samples.get(i) > threshold) {
				if (peak < 0 || samples.get(i) > samples.get(peak)) {
					peak = i;
				}
			} else if (peak >= 0) {
				beats.add(peak);
				peak = -1;
			}
		}
		if (peak >= 0) {
			beats.add(peak);
		}
		return beats;
	}
}
