-- Sample rows for the ledger database (start command: -Dledger.sql=stubs/ledger-sample.sql).
-- Travel t1 is known to the old screens as travel 1 (legacy_id_map); some rows are soft-deleted.
INSERT INTO travel VALUES ('t1', 'Tokyo', 'JPY', 'TWD', '50000', strftime('%s','now')*1000, strftime('%s','now')*1000, NULL);
INSERT INTO travel VALUES ('t2', 'Seoul', 'KRW', 'TWD', NULL, strftime('%s','now')*1000 - 90000000, strftime('%s','now')*1000, strftime('%s','now')*1000 - 3*86400000);
INSERT INTO legacy_id_map VALUES ('travel', 1, 't1');
INSERT INTO account VALUES ('a1', 'Cash', 1, 1, NULL);
INSERT INTO account VALUES ('a2', 'Credit card', 2, 2, NULL);
INSERT INTO account VALUES ('a3', 'Old card', 3, 3, strftime('%s','now')*1000 - 10*86400000);
INSERT INTO tag VALUES ('g1', 'Food', 5, 1, 1, NULL);
INSERT INTO tag VALUES ('g2', 'Souvenirs', 0, 2, 2, strftime('%s','now')*1000 - 29*86400000);
INSERT INTO description VALUES ('d1', 'g1', 'Ramen', 2, 1, 1, NULL);
INSERT INTO description VALUES ('d2', 'g1', 'Sushi', 1, 2, 2, strftime('%s','now')*1000 - 86400000);
INSERT INTO record VALUES ('r1', 't1', 'a1', 'g1', 'd1', '1200', 'JPY', '40', 'TWD', NULL, date('now','localtime'), 1, 1, NULL);
INSERT INTO record VALUES ('r2', 't1', 'a2', 'g1', NULL, '30000', 'JPY', '6400', 'TWD', NULL, date('now','localtime','-1 day'), 2, 2, NULL);
INSERT INTO record VALUES ('r3', 't1', 'a2', 'g1', 'd1', '980', 'JPY', '210', 'TWD', NULL, date('now','localtime'), 3, 3, strftime('%s','now')*1000 - 2*86400000);
INSERT INTO record VALUES ('r4', 't2', 'a1', 'g1', NULL, '15000', 'KRW', '360', 'TWD', NULL, date('now','localtime','-4 day'), 4, 4, strftime('%s','now')*1000 - 3*86400000)
