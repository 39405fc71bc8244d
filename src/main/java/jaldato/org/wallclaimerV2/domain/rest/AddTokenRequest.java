package jaldato.org.wallclaimerV2.domain.rest;

import lombok.Getter;
import lombok.Setter;

/**
 * This class represents the request to store the FCM token of this device.
 */
@Getter
@Setter
public class AddTokenRequest {
    private String token;
}
