/*
 * Plain Serializable holder of user profile and account fields. Unlike the classes beside it, it
 * has no @Entity annotation, so Room creates no table for it. Every field is a public String,
 * including the date of birth, with no parsing or checks.
 */
package com.dorsaria.anan.model;

import java.io.Serializable;

public class UserEntity implements Serializable {
        public String cus_ID;
        public String username;
        public String phoneno;
        public String surname;
        public String othername;
        public String csurname;
        public String cothername;
        public String cphoneno;
        public String gl3code;
        public String caccount_no;
        public String sortcode;
        public String walletId;
        public String user_password;
        public String memail;
        public String cemail;
        public String stateorigin;
        public String dateOfBirth;
        public String mothername;
        public String msurname;
        public String otherName;
        public String membershipno;
        public String cpin;
        public String paddress;
        public String caddress;
        public String ccompany_name;
}
