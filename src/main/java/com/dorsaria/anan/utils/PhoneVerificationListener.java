/*
 * Callbacks a verification screen uses to report a resend request, an entered password or PIN, a
 * date of birth with membership number, and a filled user entity.
 */
package com.dorsaria.anan.utils;

import com.dorsaria.anan.model.UserEntity;

public interface PhoneVerificationListener {
    void resendAuthenticationCode();

    void passwordEntered(String password);

    void pinEntered(String pin);

    void onMembershipDetailEntered(String dob, String membershipno);

    void bioDataFilled(UserEntity userEntity);
}
