package com.trading.app.data.model;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the stock list file: maxRows \3, then per stock sixteen fields each ended by
 * \2 and the record ended by \3 (see WritingFileActivity).
 */
public class StockFileLoader {
   private final StockDataManager feed;

   public StockFileLoader(StockDataManager feed) {
      this.feed = feed;
   }

   public void loadStocks() {
      File file = new File(Environment.getExternalStorageDirectory(), "Northwind/Stocks.txt");
      if (!file.exists()) {
         return;
      }
      try {
         String[] records = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\3");
         for (int i = 1; i < records.length; i++) {
            String[] f = records[i].split("\2");
            if (f.length < 16) {
               continue;
            }
            StatusRecord s = new StatusRecord();
            s.setName(f[0]);
            s.setCode(f[1]);
            s.setLabel(f[2]);
            s.setCategory(f[3]);
            s.setSpeed(Double.parseDouble(f[4]));
            s.setPower(Double.parseDouble(f[5]));
            s.setTorque(Double.parseDouble(f[6]));
            s.setVoltage(Double.parseDouble(f[7]));
            s.setCurrent(Double.parseDouble(f[8]));
            s.setEnabled(Boolean.parseBoolean(f[9]));
            s.setActive(Boolean.parseBoolean(f[10]));
            s.setReady(Boolean.parseBoolean(f[11]));
            s.setFaulted(Boolean.parseBoolean(f[12]));
            s.setOnline(Boolean.parseBoolean(f[13]));
            s.setLevel(Integer.parseInt(f[14]));
            s.setCount(Integer.parseInt(f[15]));
            feed.getStocks().put(s.getName(), s);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void writeFile(String path, String data, boolean createFolder, boolean append) {
      File file = new File(path);
      if (createFolder) {
         file.getParentFile().mkdirs();
      }
      try (FileWriter writer = new FileWriter(file, append)) {
         writer.write(data);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
