-- ObraRix database schema (MariaDB). Load into an existing database:
--   mariadb <dbname> < sql/schema.sql
-- Safe to reload: tables are created only if missing, seed rows use INSERT IGNORE.
-- Needs sql_mode without NO_BACKSLASH_ESCAPES (the code escapes with backslashes).

-- ---------------------------------------------------------------- users

CREATE TABLE IF NOT EXISTS users (
  id INT NOT NULL AUTO_INCREMENT,
  username VARCHAR(50) NOT NULL,
  realname VARCHAR(100) NOT NULL DEFAULT '',
  role_id INT NOT NULL DEFAULT 1,
  auth_ticket VARCHAR(128) NULL DEFAULT NULL,
  registered DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  lastonline DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  figure VARCHAR(255) NOT NULL DEFAULT '',
  gender CHAR(1) NOT NULL DEFAULT 'M',
  motto VARCHAR(100) NOT NULL DEFAULT '',
  credits INT NOT NULL DEFAULT 0,
  pixels INT NOT NULL DEFAULT 0,
  homeroom_id INT NOT NULL DEFAULT 0,
  respect INT NOT NULL DEFAULT 0,
  daily_respect_points INT NOT NULL DEFAULT 3,
  daily_petrespect_points INT NOT NULL DEFAULT 3,
  block_requests TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  UNIQUE KEY uq_users_username (username),
  UNIQUE KEY uq_users_auth_ticket (auth_ticket)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_accesslog (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL,
  ip VARCHAR(64) NOT NULL DEFAULT '',
  login DATETIME NOT NULL,
  logout DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (id),
  KEY idx_accesslog_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_transactions (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL,
  timestamp DATETIME NOT NULL,
  description VARCHAR(255) NOT NULL DEFAULT '',
  amount INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY idx_transactions_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_achievements (
  user_id INT NOT NULL,
  achievement_id INT NOT NULL,
  level INT NOT NULL DEFAULT 0,
  PRIMARY KEY (user_id, achievement_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_effects (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL,
  effect_id INT NOT NULL,
  total_duration INT NOT NULL DEFAULT 0,
  enabled TINYINT(1) NOT NULL DEFAULT 0,
  enabled_at DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (id),
  KEY idx_effects_user_effect (user_id, effect_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_tags (
  user_id INT NOT NULL,
  tag VARCHAR(32) NOT NULL,
  PRIMARY KEY (user_id, tag)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_roomvisits (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL,
  room_id INT NOT NULL,
  entry DATETIME NOT NULL,
  `exit` DATETIME NULL DEFAULT NULL,
  PRIMARY KEY (id),
  KEY idx_roomvisits_user (user_id, room_id),
  KEY idx_roomvisits_room (room_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- access: roles, subscriptions

CREATE TABLE IF NOT EXISTS roles (
  id INT NOT NULL,
  name VARCHAR(50) NOT NULL,
  level INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- id is the role id (not a row id): SELECT `right` FROM role_rights WHERE id=<role>
CREATE TABLE IF NOT EXISTS role_rights (
  id INT NOT NULL,
  `right` VARCHAR(50) NOT NULL,
  PRIMARY KEY (id, `right`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ids are lower case (the client's request is lower-cased before lookup)
CREATE TABLE IF NOT EXISTS subscriptions (
  id VARCHAR(32) NOT NULL,
  name VARCHAR(64) NOT NULL DEFAULT '',
  price INT NOT NULL DEFAULT 0,
  specialrightslevel TINYINT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS subscription_rights (
  subscription_id VARCHAR(32) NOT NULL,
  `right` VARCHAR(50) NOT NULL,
  PRIMARY KEY (subscription_id, `right`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS subscription_badges (
  subscription_id VARCHAR(32) NOT NULL,
  badge VARCHAR(32) NOT NULL,
  PRIMARY KEY (subscription_id, badge)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- not filtered on expiry by the server: purge expired rows externally
CREATE TABLE IF NOT EXISTS user_subscriptions (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL,
  subscription_id VARCHAR(32) NOT NULL,
  activated_at DATETIME NOT NULL,
  expires_at DATETIME NOT NULL,
  PRIMARY KEY (id),
  KEY idx_usersubs_user (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- system

CREATE TABLE IF NOT EXISTS system_actionlog (
  id INT NOT NULL AUTO_INCREMENT,
  timestamp DATETIME NOT NULL,
  issuer_id INT NOT NULL DEFAULT 0,
  action VARCHAR(64) NOT NULL DEFAULT '',
  target_id INT NOT NULL DEFAULT 0,
  message TEXT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS system_ipblacklist (
  ip VARCHAR(64) NOT NULL,
  timestamp DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  info VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (ip)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS system_moduleconfig (
  module VARCHAR(64) NOT NULL,
  `key` VARCHAR(64) NOT NULL,
  `value` TEXT NOT NULL,
  PRIMARY KEY (module, `key`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- exactly one row; updated without WHERE
CREATE TABLE IF NOT EXISTS system_monitor (
  id INT NOT NULL DEFAULT 1,
  onlineusers INT NOT NULL DEFAULT 0,
  onlineusers_peak INT NOT NULL DEFAULT 0,
  roominstances INT NOT NULL DEFAULT 0,
  memusage BIGINT NOT NULL DEFAULT 0,
  dbconnections INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- rooms and navigator

CREATE TABLE IF NOT EXISTS rooms (
  id INT NOT NULL AUTO_INCREMENT,
  owner_id INT NOT NULL DEFAULT 0,
  files VARCHAR(255) NULL DEFAULT NULL,
  name VARCHAR(100) NOT NULL,
  description VARCHAR(255) NOT NULL DEFAULT '',
  model_name VARCHAR(64) NOT NULL,
  category_id INT NOT NULL DEFAULT 0,
  state TINYINT NOT NULL DEFAULT 0,
  password VARCHAR(100) NOT NULL DEFAULT '',
  users_now INT NOT NULL DEFAULT 0,
  users_max INT NOT NULL DEFAULT 25,
  wallpaper VARCHAR(32) NOT NULL DEFAULT '0.0',
  floor VARCHAR(32) NOT NULL DEFAULT '0.0',
  landscape VARCHAR(32) NOT NULL DEFAULT '0.0',
  hide_walls TINYINT(1) NOT NULL DEFAULT 0,
  rating INT NOT NULL DEFAULT 0,
  icon VARCHAR(255) NOT NULL DEFAULT 'HHH',
  tags VARCHAR(255) NOT NULL DEFAULT '',
  allow_pets TINYINT(1) NOT NULL DEFAULT 0,
  allow_pets_eat TINYINT(1) NOT NULL DEFAULT 0,
  allow_walkthrough TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY idx_rooms_owner (owner_id),
  KEY idx_rooms_category (category_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- no id or username column here: joined with users on unqualified id/username
CREATE TABLE IF NOT EXISTS room_rights (
  room_id INT NOT NULL,
  user_id INT NOT NULL,
  PRIMARY KEY (room_id, user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- heightmap: rows separated by \r, 'x' = blocked, digit = tile height
CREATE TABLE IF NOT EXISTS roommodels (
  name VARCHAR(64) NOT NULL,
  door_x INT NOT NULL,
  door_y INT NOT NULL,
  door_z FLOAT NOT NULL DEFAULT 0,
  door_rotation TINYINT NOT NULL DEFAULT 2,
  has_pool TINYINT(1) NOT NULL DEFAULT 0,
  club_only TINYINT(1) NOT NULL DEFAULT 0,
  heightmap TEXT NOT NULL,
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- plain INT key: category 0 ("No category") must be insertable
CREATE TABLE IF NOT EXISTS navigator_categories (
  id INT NOT NULL,
  name VARCHAR(100) NOT NULL DEFAULT '',
  requiredright VARCHAR(50) NOT NULL DEFAULT '',
  enabled TINYINT(1) NOT NULL DEFAULT 1,
  ordernum INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- type 'room' -> inner_id is a room id, otherwise a category id
CREATE TABLE IF NOT EXISTS navigator_frontpage (
  id INT NOT NULL,
  name VARCHAR(100) NOT NULL DEFAULT '',
  bannertype INT NOT NULL DEFAULT 0,
  type VARCHAR(16) NOT NULL DEFAULT 'room',
  inner_id INT NOT NULL DEFAULT 0,
  image VARCHAR(255) NOT NULL DEFAULT '',
  image_src VARCHAR(16) NOT NULL DEFAULT '',
  enabled TINYINT(1) NOT NULL DEFAULT 1,
  ordernum INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- items

-- id 188 is the present box (sprite 'present_...'); behavior must contain S or I
CREATE TABLE IF NOT EXISTS itemdefinitions (
  id INT NOT NULL,
  sprite VARCHAR(100) NOT NULL,
  sprite_id INT NOT NULL DEFAULT 0,
  color VARCHAR(100) NOT NULL DEFAULT '',
  length TINYINT NOT NULL DEFAULT 1,
  width TINYINT NOT NULL DEFAULT 1,
  height FLOAT NOT NULL DEFAULT 0,
  behavior VARCHAR(32) NOT NULL,
  name VARCHAR(100) NOT NULL DEFAULT '',
  description VARCHAR(255) NOT NULL DEFAULT '',
  class VARCHAR(64) NOT NULL DEFAULT '',
  classdata VARCHAR(255) NULL DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS items (
  id INT NOT NULL AUTO_INCREMENT,
  definition_id INT NOT NULL,
  owner_id INT NOT NULL DEFAULT 0,
  room_id INT NOT NULL DEFAULT 0,
  x INT NOT NULL DEFAULT 0,
  y INT NOT NULL DEFAULT 0,
  z FLOAT NOT NULL DEFAULT 0,
  rotation TINYINT NOT NULL DEFAULT 0,
  wallposition VARCHAR(100) NULL DEFAULT NULL,
  customdata TEXT NULL,
  PRIMARY KEY (id),
  KEY idx_items_owner_room (owner_id, room_id),
  KEY idx_items_room (room_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS item_giftinfo (
  item_id INT NOT NULL,
  product_id INT NOT NULL,
  customdata TEXT NULL,
  PRIMARY KEY (item_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- catalog

-- parent_id -1 = top level, > 0 = child page
CREATE TABLE IF NOT EXISTS catalog_pages (
  id INT NOT NULL,
  parent_id INT NOT NULL DEFAULT -1,
  name VARCHAR(100) NOT NULL DEFAULT '',
  required_right VARCHAR(50) NULL DEFAULT NULL,
  enabled TINYINT(1) NOT NULL DEFAULT 1,
  coming_soon TINYINT(1) NOT NULL DEFAULT 0,
  icon_color INT NOT NULL DEFAULT 0,
  icon_image INT NOT NULL DEFAULT 0,
  layout VARCHAR(64) NOT NULL DEFAULT 'default_3x3',
  headline_image VARCHAR(100) NULL DEFAULT NULL,
  teaser_image VARCHAR(100) NULL DEFAULT NULL,
  special_image VARCHAR(100) NULL DEFAULT NULL,
  text1 TEXT NULL,
  text2 TEXT NULL,
  details TEXT NULL,
  teaser_text TEXT NULL,
  ordernum INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS catalog_products (
  id INT NOT NULL,
  page_id INT NOT NULL,
  name VARCHAR(100) NOT NULL DEFAULT '',
  definition_id INT NOT NULL,
  amount INT NOT NULL DEFAULT 1,
  cost_credits INT NOT NULL DEFAULT 0,
  cost_pixels INT NOT NULL DEFAULT 0,
  cost_questpoints INT NOT NULL DEFAULT 0,
  ordernum INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY idx_products_page (page_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- achievements

CREATE TABLE IF NOT EXISTS achievements (
  id INT NOT NULL,
  max_level INT NOT NULL DEFAULT 1,
  badge VARCHAR(32) NOT NULL DEFAULT '',
  badge_dynamiclevel TINYINT(1) NOT NULL DEFAULT 0,
  pixels_base INT NOT NULL DEFAULT 0,
  pixels_multiplier FLOAT NOT NULL DEFAULT 1,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- moderation

-- ip must be NULL (not '') for bans that are not IP bans
CREATE TABLE IF NOT EXISTS moderation_bans (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT NOT NULL DEFAULT 0,
  ip VARCHAR(64) NULL DEFAULT NULL,
  message VARCHAR(255) NOT NULL DEFAULT '',
  expires_at DATETIME NOT NULL,
  issued_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  issued_by INT NOT NULL DEFAULT 0,
  extra_info TEXT NULL,
  PRIMARY KEY (id),
  KEY idx_bans_user (user_id),
  KEY idx_bans_ip (ip)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- seed rows

INSERT IGNORE INTO roles (id, name, level) VALUES
  (1, 'player', 1),
  (2, 'admin', 10);

INSERT IGNORE INTO role_rights (id, `right`) VALUES
  (1, 'fuse_login'),
  (2, 'fuse_login'),
  (2, 'fuse_enter_any_room'),
  (2, 'fuse_enter_full_rooms'),
  (2, 'fuse_kick'),
  (2, 'fuse_alert'),
  (2, 'fuse_roomalert'),
  (2, 'fuse_mod'),
  (2, 'fuse_use_club_dance');

INSERT IGNORE INTO system_monitor (id) VALUES (1);

-- 8 wide, 10 high; door at x=3, y=5 (row 5, column 3)
INSERT IGNORE INTO roommodels (name, door_x, door_y, door_z, door_rotation, has_pool, club_only, heightmap) VALUES
  ('model_a', 3, 5, 0, 2, 0, 0,
   'xxxxxxxx\rxxxx0000\rxxxx0000\rxxxx0000\rxxxx0000\rxxx00000\rxxxx0000\rxxxx0000\rxxxx0000\rxxxxxxxx');

INSERT IGNORE INTO navigator_categories (id, name, requiredright, enabled, ordernum) VALUES
  (0, 'No category', '', 1, 0);

-- solvevex: badges of the users, and the ones worn (slot 1-5; subscription badges can be worn too)
CREATE TABLE IF NOT EXISTS user_badges (
  user_id INT NOT NULL,
  badge VARCHAR(32) NOT NULL,
  PRIMARY KEY (user_id, badge)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_badges_worn (
  user_id INT NOT NULL,
  slot TINYINT NOT NULL,
  badge VARCHAR(32) NOT NULL,
  PRIMARY KEY (user_id, slot)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- telrivio: the rooms each user has rated
CREATE TABLE IF NOT EXISTS user_ratedrooms (
  user_id INT NOT NULL,
  room_id INT NOT NULL,
  PRIMARY KEY (user_id, room_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- calmevel: favourite rooms (at most 30 a user)
CREATE TABLE IF NOT EXISTS user_favoriterooms (
  user_id INT NOT NULL,
  room_id INT NOT NULL,
  PRIMARY KEY (user_id, room_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- pritarex: room ads, one picked at random
CREATE TABLE IF NOT EXISTS room_advertisements (
  id INT NOT NULL AUTO_INCREMENT,
  image_url VARCHAR(255) NOT NULL,
  click_url VARCHAR(255) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- norsaza: chat log, lines written in bulk every 30 seconds
CREATE TABLE IF NOT EXISTS chatlogs (
  id INT NOT NULL AUTO_INCREMENT,
  timestamp DATETIME NOT NULL,
  user_id INT NOT NULL,
  room_id INT NOT NULL,
  text TEXT NOT NULL,
  PRIMARY KEY (id),
  KEY idx_chatlogs_room (room_id, timestamp),
  KEY idx_chatlogs_user (user_id, timestamp)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- selviza: messenger friendships (one row each way) and pending friend requests
CREATE TABLE IF NOT EXISTS messenger_friendships (
  user_id INT NOT NULL,
  friend_id INT NOT NULL,
  PRIMARY KEY (user_id, friend_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS messenger_requests (
  user_id INT NOT NULL,
  requester_id INT NOT NULL,
  PRIMARY KEY (user_id, requester_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- velvotec: recycler rewards (the item definitions a recycling can give, by level 1-5)
CREATE TABLE IF NOT EXISTS recycler_rewards (
  level INT NOT NULL,
  definition_id INT NOT NULL,
  PRIMARY KEY (level, definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- jalnevia: pets; room_id 0 while the pet is in its owner's pet inventory
CREATE TABLE IF NOT EXISTS pets (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  owner_id INT NOT NULL,
  name VARCHAR(16) NOT NULL,
  type INT NOT NULL DEFAULT 0,
  race VARCHAR(8) NOT NULL DEFAULT '0',
  color VARCHAR(8) NOT NULL DEFAULT 'FFFFFF',
  created DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  level INT NOT NULL DEFAULT 0,
  experience INT NOT NULL DEFAULT 0,
  energy INT NOT NULL DEFAULT 100,
  nutrition INT NOT NULL DEFAULT 150,
  respect INT NOT NULL DEFAULT 0,
  room_id INT NOT NULL DEFAULT 0,
  x INT NOT NULL DEFAULT 0,
  y INT NOT NULL DEFAULT 0,
  KEY idx_pets_owner (owner_id),
  KEY idx_pets_room (room_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- calrizo: help tickets (calls for help); status 0 open, 1 picked, 2 resolved, 3 abusive, 4 invalid, 5 deleted
CREATE TABLE IF NOT EXISTS moderation_tickets (
  id INT NOT NULL AUTO_INCREMENT,
  status TINYINT NOT NULL DEFAULT 0,
  category INT NOT NULL DEFAULT 0,
  sender_id INT NOT NULL,
  reported_id INT NOT NULL DEFAULT 0,
  moderator_id INT NOT NULL DEFAULT 0,
  room_id INT NOT NULL DEFAULT 0,
  message TEXT NOT NULL,
  timestamp DATETIME NOT NULL,
  PRIMARY KEY (id),
  KEY idx_tickets_sender (sender_id, status)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
