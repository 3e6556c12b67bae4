/*
 * Reads message bodies marked up with inline tokens such as img:{...},
 * filter(TOfflineFile){key|name} and filter(TConference). getMessageType turns a body into a
 * string type code, using extractImageTags and, through hasFileContaining, parseOfflineFiles.
 * toPlainText rewrites the same tokens into bracketed labels.
 */
package elink.mobile.im.util;

import android.text.Html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息的类型转换
 */
public class MessageUtil {

    /**
     * Returns the text between the braces of each img:{...} token, matched case-insensitively and
     * in order. A null body gives an empty list, never null.
     */
    public static List extractImageTags(String messageBody) {
        List<String> imgTags = new ArrayList<>();
        if (messageBody != null) {
            StringBuffer patternSB = new StringBuffer();
            patternSB.append("(img)")
                    .append("(:)")
                    .append("(\\{)")
                    .append("([^\\}]+)").append("(\\})");

            Pattern pattern = Pattern.compile(patternSB.toString(), Pattern.CASE_INSENSITIVE
                    | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(messageBody);
            while (matcher.find()) {
                imgTags.add(matcher.group(4));
            }
        }
        return imgTags;
    }

    public static String getMessageType(String messageBody, String ultraBody) {
        // Later checks override earlier ones. An offline file gives "4", then amr "2", mp4 "6" and
        // the broadcast tag "5". A non-empty ultraBody forces "3", and a conference token forces
        // "7" over everything. messageBody must be non-null.
        String type = "1";

        // 如果不只含有纯文本,进一步的判断
        if ((messageBody.lastIndexOf("filter(TOfflineFile)") != -1)) {
            type = "4";
            if (hasFileContaining(".amr", messageBody)) { // amr格式视为音频
                type = "2";
            }
            if (hasFileContaining(".mp4", messageBody)) { // mp4格式视为小视频
                type = "6";
            }
            if (messageBody.lastIndexOf("[用户广播]") != -1) {
                type = "5";
            }
        }
        if (ultraBody != null && !"".equals(ultraBody)) {
            type = "3";
        } else {
            List imgTags = extractImageTags(messageBody);

            // Exactly one image tag chooses between "3" and "1". If nothing remains besides that
            // tag and the stripped audit and filter-word tokens, as in "img:{a1}", the result is
            // "3"; otherwise it is "1", as in "hi img:{a1}". Either result replaces any file type
            // set above, while zero or several tags leave the type unchanged.
            if (imgTags != null && imgTags.size() == 1) {
                StringBuffer patternSB = new StringBuffer();
                patternSB.append("(img)")
                        .append("(:)")
                        .append("(\\{)")
                        .append("([^\\}]+)")
                        .append("(\\})");

                // 先去掉关键字,然后再替换
                if (messageBody != null) {
                    messageBody = messageBody.replaceAll("filter\\(TDialogueaudit\\)\\{[0-9]+\\}",
                            "").replaceAll("filter\\(TPlugFilterWord\\)\\{\\}", "");
                }
                String str = messageBody.replaceAll(patternSB.toString(), "");
                if (str == null || "".equals(str)) {
                    type = "3";
                } else {
                    type = "1";
                }
            }
        }
        if (messageBody.indexOf("filter(TConference)") != -1) {
            type = "7";
        }
        return type;
    }

    /**
     * Tests the name part (the text after the first pipe) of each offline-file token, so
     * filter(TOfflineFile){k|a.amr} matches ".amr". The message must be non-empty, since
     * parseOfflineFiles returns null for an empty one.
     */
    public static boolean hasFileContaining(String pattern, String message) {
        List<HashMap<String, String>> offlineFiles = parseOfflineFiles(message);
        for (Map<String, String> offlineFile : offlineFiles) {
            for (String key : offlineFile.keySet()) {
                String fileName = offlineFile.get(key);
                if (fileName.lastIndexOf(pattern) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each token yields a one-entry map from the text before the first pipe to the text after it.
     * Further pipe fields are dropped, and tokens without a second field are skipped. Null or
     * empty input returns null rather than an empty list.
     */
    public static List parseOfflineFiles(String messageBody) {
        List offlineFiles = new ArrayList();
        if (messageBody != null && !"".equals(messageBody)) {
            StringBuffer patternSB = new StringBuffer();
            patternSB.append("(filter)").append("(\\(TOfflineFile\\))").append("(\\{)")
                    .append("([^\\}]+)").append("(\\})");

            Pattern pattern = Pattern.compile(patternSB.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(messageBody);
            while (matcher.find()) {
                String text = matcher.group(4);
                String[] split = text.split("\\|");
                if (split.length >= 2) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(split[0], split[1]);
                    offlineFiles.add(map);
                }
            }
        } else {
            offlineFiles = null;
        }
        return offlineFiles;
    }

    /**
     * Order matters: the voice and conference steps replace the whole text, so the later file step
     * then finds nothing left to replace.
     */
    public static String toPlainText(String context) {
        if (null != context) {
            context = context.replaceAll("filter\\(TDialogueaudit\\)\\{[0-9]+\\}", "");
            context = context.replaceAll("filter\\(TPlugFilterWord\\)\\{\\}", "");

            List filterList = new ArrayList();
            Pattern imgPatter = Pattern.compile("img:\\{[a-zA-Z0-9]*\\}");
            Matcher matcher = imgPatter.matcher(context);
            while (matcher.find()) {
                String concen = matcher.group();// 查出的关键字
                filterList.add(concen);
            }
            // An image tag containing a 32-character alphanumeric run becomes "[表情]". The
            // remaining image tags with alphanumeric content become "[图片]" in the loop below.
            Pattern md5Patter = Pattern.compile("[a-zA-Z0-9]{32}");
            Iterator<String> its = filterList.iterator();
            while (its.hasNext()) {
                String imgid = its.next();
                Matcher md5Matcher = md5Patter.matcher(imgid);
                if (md5Matcher.find()) {
                    context = context.replace(imgid, "[表情]");
                }
            }
            imgPatter = Pattern.compile("img:\\{[a-zA-Z0-9]*\\}");
            matcher = imgPatter.matcher(context);
            while (matcher.find()) {
                String concen = matcher.group();// 查出的关键字
                context = context.replace(concen, "[图片]");
            }
            if (context.contains("amr") && context.contains("filter(TOfflineFile)")) {
                context = "[语音]";
            }
            if(context.indexOf("filter(TConference)") != -1){
                context = "[视频通话]";
            }
            Pattern filePatter = Pattern.compile("filter\\(TOfflineFile\\)\\{[a-zA-Z0-9]*\\|[^\\}]*\\}");
            matcher = filePatter.matcher(context);
            while (matcher.find()) {
                String concen = matcher.group();// 查出的关键字
                context = context.replace(concen, "[文件]");
            }
            // Html.fromHtml finally drops HTML markup and decodes entities in what remains.
            context = Html.fromHtml(context).toString();
        }
        return context;
    }

}
