/*
 * Screens user text against a word list read from the words.txt asset, one entry per line. The
 * singleton and the list are static and shared, and check fills the list on first use.
 */
package com.zenmemex.app.utils;

import android.app.Activity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SensitiveWordUtils {

    private static SensitiveWordUtils mInstence;
    private static List<String> mSensitiveWords = new ArrayList<>();

    public static SensitiveWordUtils getInstance() {
        if (mInstence == null) {
            mInstence = new SensitiveWordUtils();
        }
        return mInstence;
    }


    public void initSensitiveWords(Activity mContext) {
        InputStreamReader isr;
        BufferedReader bfr;
        String in;
        try (InputStream is = mContext.getResources().getAssets().open("words.txt")) {
            isr = new InputStreamReader(is, "UTF-8");
            bfr = new BufferedReader(isr);
            while ((in = bfr.readLine()) != null) {
                mSensitiveWords.add(in);
            }
        } catch (IOException e) {
            // If open fails the list stays empty, so the next check tries loading again.
            e.printStackTrace();
        }

    }

    public boolean check(Activity mContext, String content) {
        // A missing activity or empty content counts as acceptable.
        if (mContext == null || content == null || content.equals("")) {
            return true;
        }
        if (mSensitiveWords.size() == 0) {
            initSensitiveWords(mContext);
        }
        // Stops at the first entry found as a substring; with the entry "ab", "cab" is rejected.
        for (String sensitive_word : mSensitiveWords) {
            if (content.contains(sensitive_word)) {
                Toast.makeText(mContext, "抱歉，您提交的内容里包含了敏感词汇，请修改后重新上传", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
