/*
 * Checks that a trimmed name is 1 to 20 letters, digits, underscores or CJK characters.
 */
package com.quarinor.babylamp.common.utils;

/**
 * 验证输入合法
 */

public class InputValidator {

  public static boolean isValidName(String name) {
    // 允许字母、数字、中文、下划线，长度1到20个字符
    String reg = "^[a-zA-Z0-9_\\u4e00-\\u9fa5]{1,20}$";
    return name.toString().trim().matches(reg);
  }

}
