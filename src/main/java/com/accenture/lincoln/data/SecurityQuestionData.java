/*
 * Keeps a static cache of security questions per language and applies a fixed allow-list of
 * question ids each time it is read.
 */
package com.accenture.lincoln.data;

import com.accenture.lincoln.model.SecurityQuestionModel;

import java.util.ArrayList;
import java.util.HashMap;

public class SecurityQuestionData {

    private static HashMap<String, ArrayList<SecurityQuestionModel>> securityQuestion;

    /**
     * Returns null until putSecurityQuestion has been called for lang. After that, only questions
     * with the listed ids are returned.
     */
    public static ArrayList<SecurityQuestionModel> getSecurityQuestion(String lang) {
        ArrayList<SecurityQuestionModel> questionModels = null;
        if (securityQuestion == null || securityQuestion.get(lang) == null) {
            questionModels = null;
        } else {
            questionModels = new ArrayList<SecurityQuestionModel>();
            // The result follows the order of the stored list, not the order of these ids. For
            // example, stored ids [9, 3, 5] give [9, 3].
            int[] IDs = new int[] {3, 7, 8, 9, 11, 16, 17, 26, 27, 32 };

            for (SecurityQuestionModel securityQuestionModel : securityQuestion.get(lang)) {
                for (int questionID : IDs) {
                    if (securityQuestionModel.getId() == questionID) {
                        questionModels.add(securityQuestionModel);
                    }
                }
            }
        }

        return questionModels;
    }

    public static void putSecurityQuestion(String lang, ArrayList<SecurityQuestionModel> questions) {
        if (securityQuestion == null) {
            securityQuestion = new HashMap<String, ArrayList<SecurityQuestionModel>>();
        }
        // Replaces any earlier list for this language; storing null makes getSecurityQuestion
        // return null again.
        securityQuestion.put(lang, questions);
    }

    public static void mergeSecurityQuestion() {

    }
}
