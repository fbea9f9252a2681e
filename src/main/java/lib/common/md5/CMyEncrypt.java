package lib.common.md5;

import java.security.MessageDigest;

public class CMyEncrypt {
    private static final String hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D",
            "E", "F" };

    public CMyEncrypt() {
    }

    /**
     * <p>
     * 将输入的明文字符串采用md5加密进行加密
     * </p>
     *
     * @param sInputString 需要加密的字符串
     * @return 十六进制的MD5字符串
     */
    public static String md5(String sInputString) {
        return encodeByMD5(sInputString);
    }

    /**
     * <p>
     * 验证口令是否合法
     * </p>
     *
     * @param sInputPassword 密文口令
     * @param sInputString   明文口令
     * @return true  密码合法
     * false  密码非法
     */
    public static boolean authenticatePassword(String sInputPassword,
                                               String sInputString) {

        if (sInputPassword.equals(encodeByMD5(sInputString)))
            return true;
        else
            return false;
    }

    /**
     * 对字符串进行MD5加密
     *
     * @param originString 需要加密的字符串
     * @return 十六进制的MD5字符串，输入为null或出错时返回null
     */
    private static String encodeByMD5(String originString) {
        if (originString != null) {
            try {
                // 创建具有指定算法名称的信息摘要
                MessageDigest md = MessageDigest.getInstance("MD5");
                // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
                byte[] results = md.digest(originString.getBytes());
                // 将得到的字节数组变成字符串返回
                return byteArrayToHexString(results);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将字节数组数组转换为十六进制字符串
     *
     * @param b 字节数组
     * @return 十六进制字符串
     */
    private static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++)
            resultSb.append(byteToHexString(b[i]));
        return resultSb.toString();
    }

    /**
     * 将一个字节转化成十六进制形式的字符串
     *
     * @param b 字节
     * @return 字符串
     */
    private static String byteToHexString(byte b) {
        int n = b;
        if (n < 0) {
            n += 256;
        }

        int d1 = n / 16;
        int d2 = n % 16;

        return hexDigits[d1] + hexDigits[d2];
    }

    public static void main(String[] args) {

        String data = "http://tech.sina.com.cn/i/2011-03-23/11285321288.shtml";

        md5(data);
    }
}
