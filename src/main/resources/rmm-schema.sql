-- The project's own tables, and the rows that register this product, the parent product (DC) and the
-- monitoring product (OpManager) with the APIs of theirs that this code calls.
CREATE TABLE ADSProductDetails (PRODUCT_ID BIGINT PRIMARY KEY, PRODUCT_NAME VARCHAR(100), TAG_NAME VARCHAR(50) NOT NULL,
    PROTOCOL VARCHAR(10), HOST VARCHAR(250), PORT INT, IS_PARENT BOOLEAN DEFAULT FALSE NOT NULL);
CREATE TABLE ADSProductAPIs (API_ID BIGINT PRIMARY KEY, PRODUCT_ID BIGINT NOT NULL, API_NAME VARCHAR(100) NOT NULL,
    API_URL VARCHAR(500) NOT NULL, HTTP_METHOD VARCHAR(10) NOT NULL, CONTENT_TYPE VARCHAR(100), ACCEPT VARCHAR(100));
CREATE TABLE RmmRemoteOfficeProductMapping (REMOTE_OFFICE_ID BIGINT NOT NULL, PRODUCT_ID BIGINT NOT NULL,
    PRIMARY KEY (REMOTE_OFFICE_ID, PRODUCT_ID));
CREATE TABLE RMMSettings (SETTINGS_NAME VARCHAR(100) PRIMARY KEY, SETTINGS_VALUE VARCHAR(1000000));

INSERT INTO ADSProductDetails VALUES (1, 'RMM', 'RMM', NULL, NULL, NULL, FALSE);
INSERT INTO ADSProductDetails VALUES (2, 'Parent product', 'DC', 'http', 'localhost', 8080, TRUE);
INSERT INTO ADSProductDetails VALUES (3, 'Monitoring product', 'OpManager', 'http', 'localhost', 8080, FALSE);

INSERT INTO ADSProductAPIs VALUES (101, 2, 'ADD_REMOTE_OFFICE', '/standin/dc/remoteoffices', 'POST', 'application/json', 'application/json');
INSERT INTO ADSProductAPIs VALUES (102, 2, 'GET_REMOTE_OFFICE', '/standin/dc/remoteoffices/{remoteOfficeID}', 'GET', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (103, 2, 'UPDATE_REMOTE_OFFICE', '/standin/dc/remoteoffices/{remoteOfficeID}', 'PUT', 'application/json', 'application/json');
INSERT INTO ADSProductAPIs VALUES (104, 2, 'DELETE_REMOTE_OFFICE', '/standin/dc/remoteoffices/{remoteOfficeID}', 'DELETE', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (105, 2, 'ADD_CUSTOMER', '/standin/dc/customers', 'POST', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (106, 2, 'UPDATE_CUSTOMER', '/standin/dc/customers', 'PUT', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (107, 2, 'REBRAND', '/standin/dc/rebrand', 'POST', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (108, 2, 'RESET_REBRAND', '/standin/dc/rebrand', 'DELETE', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (109, 2, 'VALIDATE_SDP_MSP', '/standin/dc/sdp/settings', 'POST', 'application/json', 'application/json');
INSERT INTO ADSProductAPIs VALUES (110, 2, 'GET_SDP_FEATURES', '/standin/dc/sdp/features', 'GET', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (111, 2, 'SAVE_SDP_FEATURES', '/standin/dc/sdp/features', 'POST', 'application/json', 'application/json');
INSERT INTO ADSProductAPIs VALUES (112, 2, 'RESET_SDP_SETTINGS', '/standin/dc/sdp', 'DELETE', 'application/json', 'application/json');
INSERT INTO ADSProductAPIs VALUES (201, 3, 'GET_REMOTE_OFFICE', '/standin/opm/probes', 'GET', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (202, 3, 'GET_WEB_SERVER_PORT', '/standin/opm/webServerPort', 'GET', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (203, 3, 'PROBEZIP_DOWNLOAD', '/standin/opm/probes/download', 'GET', NULL, NULL);
INSERT INTO ADSProductAPIs VALUES (204, 3, 'MONITORING_DEVICE_API', '/standin/opm/devices', 'GET', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (205, 3, 'GET_NCM_ENDPOINTS', '/standin/opm/ncm/devices', 'GET', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (206, 3, 'DELETE_NCM_ENDPOINTS', '/standin/opm/ncm/devices', 'DELETE', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (207, 3, 'GET_MANAGED_ENDPOINTS', '/standin/opm/endpoints', 'GET', NULL, 'application/json');
INSERT INTO ADSProductAPIs VALUES (208, 3, 'DELETE_MANAGED_ENDPOINTS', '/standin/opm/endpoints', 'DELETE', 'application/json', 'application/json');
