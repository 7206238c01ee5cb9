package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCHashMapX;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.regex.Pattern;

public class GADCCpu extends GADCIData {
    public GADCCpu(Context context) {
        super(context);
    }

    private static final String CPUINFO_CPU_IMPLEMENTER_STR = "CPU implementer";
    private static final String CPUINFO_CPU_ARCHITECTURE_STR = "CPU architecture";
    private static final String CPUINFO_CPU_VARIANT_STR = "CPU variant";
    private static final String CPUINFO_CPU_PART_STR = "CPU part";
    private static final String CPUINFO_CPU_REVISION_STR = "CPU revision";

    private Map<String, String> map = new GADCHashMapX<String, String>();
    private Map<String, String> mapMidr2 = new GADCHashMapX<String, String>();

    private boolean m_DoFirst = true;
    private boolean m_DoFirstMaxCpuFreq = true;
    private String m_MaxCpuFreqResult = null;
    private boolean m_DoFirstMinCpuFreq = true;
    private String m_MinCpuFreqResult = null;

    private int getCpuMidr1() {

        BufferedReader reader = null;
        try {
            String MIDR_FILE_PATH = "/sys/devices/system/cpu/cpu0/regs/identification/midr_el1";
            reader = new BufferedReader(new FileReader(MIDR_FILE_PATH));
            String line;
            while (null != (line = reader.readLine())) {
                if (!TextUtils.isEmpty(line)) {
                    Integer midr1 = Integer.decode(line);
                    Log.i("GiantSdkDC", "midr1 = "+midr1);

                    return midr1;
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int getCpuCount() {
        String cpuCountStr = getFieldFromCpuinfo(CPUINFO_CPU_ARCHITECTURE_STR);
        try {
            return Integer.parseInt(cpuCountStr);
        } catch (Exception e) {
        }
        return -1;
    }

    private Map<String, String> getCpuInfoMap() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String str;

            while ((str = br.readLine()) != null) {
                String[] data = str.split(": ");
                if (data.length > 1) {
                    map.put(data[0].trim(), data[1].trim());
                    if (!mapMidr2.containsKey(data[0].trim())) {
                        mapMidr2.put(data[0].trim(), data[1].trim());
                    }
                }
                m_DoFirst = false;
            }
        } catch (Exception e) {
            GADCLog.e(e, "get error" + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * get cpu name
     */
    private String getCpuModelName() {
        return getFieldFromCpuinfo("Processor");
    }

    private String getCpuName() {
        return getFieldFromCpuinfo("Hardware");
    }

    /**
     * get field from /proc/cpuinfo
     */
    private String getFieldFromCpuinfo(String field) {
        if (this.m_DoFirst) {
            getCpuInfoMap();
            return this.map.get(field);
        } else {
            return this.map.get(field);
        }
    }

    /**
     * get cpu max freq
     */
    private String getMaxCpuFreq() {
        if (!m_DoFirstMaxCpuFreq) {
            return m_MaxCpuFreqResult;
        }
        InputStream is = null;
        String result = null;
        try {
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            Process process = processBuilder.start();
            is = process.getInputStream();
            byte[] bs = new byte[24];
            result = "";
            while (is.read(bs) != -1) {
                result = result + new String(bs);
            }
            m_DoFirstMaxCpuFreq = false;
            if (TextUtils.isEmpty(result)) return null;
            m_MaxCpuFreqResult = new DecimalFormat("#.##").format(Long.valueOf(result.trim()).longValue() / 1000000f);
            return m_MaxCpuFreqResult;
        } catch (Throwable e) {
            GADCLog.e(e, "get max cpu freq error");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {

            }
        }
        return null;
    }


    private String getMinCpuFreq() {
        if (!m_DoFirstMinCpuFreq) {
            return m_MinCpuFreqResult;
        }

        InputStream is = null;
        String result = null;
        try {
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            Process process = processBuilder.start();
            is = process.getInputStream();
            byte[] bs = new byte[24];
            result = "";
            while (is.read(bs) != -1) {
                result = result + new String(bs);
            }
            if (TextUtils.isEmpty(result)) return null;
            m_DoFirstMinCpuFreq = false;
            m_MinCpuFreqResult = new DecimalFormat("#.##").format(Long.valueOf(result.trim()).longValue() / 1000000f);
            return m_MinCpuFreqResult;
        } catch (Throwable e) {
            GADCLog.e(e, "get min cpu freq error");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * 获取cpu 核心数
     */
    private int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            //Default to return 1 core
            return 1;
        }
    }

    private int getMidrFromCpuinfo() {
        try {
            int implementer = parseCpuinfoField(CPUINFO_CPU_IMPLEMENTER_STR, 16);
            parseCpuinfoField(CPUINFO_CPU_ARCHITECTURE_STR, 10);
            int architecture = 0xf;//architecture is always set to 15
            int variant = parseCpuinfoField(CPUINFO_CPU_VARIANT_STR, 16);
            int part = parseCpuinfoField(CPUINFO_CPU_PART_STR, 16);
            int revision = parseCpuinfoField(CPUINFO_CPU_REVISION_STR, 10);

            int midr2 = GAMidr.midr_set_revision(GAMidr.midr_set_part(GAMidr.midr_set_architecture(GAMidr.midr_set_variant(GAMidr.midr_set_implementer(0, implementer), variant), architecture), part), revision);
            Log.i("GiantSdkDC", "midr2 = "+midr2);

            return midr2;
        } catch (Throwable e) {
            return 0;
        }
    }

    private int parseCpuinfoField(String field, int base/*maybe 10 or 16*/) {
        int value = 0;
        try {
            String info =  mapMidr2.get(field);
            value = Integer.decode(info);
        } catch (Exception e) {
            // Nothing special needs to be done to handle this error
        }
        return value;
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();
        dataMap.put("cpu_model", getCpuModelName());
        dataMap.put("cpu_count", getNumCores());
        dataMap.put("cpu_max_freq", getMaxCpuFreq());
        dataMap.put("cpu_min_freq", getMinCpuFreq());
        dataMap.put("cpu_info", map.toString());
        dataMap.put("b_hardware", getCpuName());
        dataMap.put("cpu_midr1", getCpuMidr1());
        dataMap.put("cpu_midr2", getMidrFromCpuinfo());

        return dataMap;
    }
}
