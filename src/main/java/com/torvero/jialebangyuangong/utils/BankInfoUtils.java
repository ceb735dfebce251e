package com.torvero.jialebangyuangong.utils;

/**
 * Bank card number checks: the Luhn check digit, and the issuing bank from the leading digits.
 */
public class BankInfoUtils {

    /** Leading digits (BIN prefixes) and the bank that issues cards starting with them. */
    private static final String[][] BANK_BINS = {
            {"622202", "中国工商银行"}, {"622208", "中国工商银行"}, {"621226", "中国工商银行"},
            {"621225", "中国工商银行"}, {"620200", "中国工商银行"}, {"9558", "中国工商银行"},
            {"622848", "中国农业银行"}, {"622845", "中国农业银行"}, {"622846", "中国农业银行"},
            {"95599", "中国农业银行"}, {"103", "中国农业银行"},
            {"621700", "中国建设银行"}, {"622700", "中国建设银行"}, {"436742", "中国建设银行"},
            {"622280", "中国建设银行"},
            {"601382", "中国银行"}, {"621661", "中国银行"}, {"621663", "中国银行"}, {"456351", "中国银行"},
            {"622260", "交通银行"}, {"622262", "交通银行"},
            {"622588", "招商银行"}, {"621483", "招商银行"}, {"621485", "招商银行"}, {"621486", "招商银行"},
            {"410062", "招商银行"},
            {"621799", "中国邮政储蓄银行"}, {"622188", "中国邮政储蓄银行"}, {"622150", "中国邮政储蓄银行"},
            {"622151", "中国邮政储蓄银行"},
            {"622908", "兴业银行"}, {"622909", "兴业银行"},
            {"623058", "平安银行"}, {"622155", "平安银行"}, {"622156", "平安银行"},
            {"622690", "中信银行"}, {"622691", "中信银行"}, {"622692", "中信银行"},
            {"622660", "中国光大银行"}, {"622662", "中国光大银行"},
            {"622568", "广发银行"}, {"621462", "广发银行"},
            {"622622", "中国民生银行"}, {"415599", "中国民生银行"},
            {"622521", "上海浦东发展银行"}, {"622522", "上海浦东发展银行"}, {"622523", "上海浦东发展银行"},
            {"622630", "华夏银行"}, {"622631", "华夏银行"}, {"622632", "华夏银行"},
    };

    /**
     * @return true when the text is 16 to 19 digits, a bank card number's length, and its last
     * digit is the Luhn check digit of the rest
     */
    public static boolean checkBankCard(String cardId) {
        if (!cardId.matches("\\d{16,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // From the rightmost digit (the check digit) leftwards, every second digit is doubled.
        for (int i = cardId.length() - 1; i >= 0; i--) {
            int d = cardId.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /**
     * @return the bank whose prefix is the longest match of the number's leading digits, or
     * "未知银行"
     */
    public static String getDetailNameOfBank(String cardId) {
        String name = "未知银行";
        int best = 0;
        if (cardId != null) {
            for (String[] bin : BANK_BINS) {
                if (cardId.startsWith(bin[0]) && bin[0].length() > best) {
                    best = bin[0].length();
                    name = bin[1];
                }
            }
        }
        return name;
    }
}
