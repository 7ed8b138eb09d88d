-- Lesson database of the app, shipped as the asset data.jpg (see make-db.sh).
-- Level N holds lessons (N-1)*10+1 .. N*10; only level 1 (lessons 1-10) has content.
-- Media names: lesson picture <n>.jpg and audio <nn>.mp3; a word's picture <word>.jpg,
-- its audio <word>.mp3, its sentence's audio <word>_s.mp3. Lessons 1-2 ship them in
-- assets (lessonimages/, audio/); lessons 3-10 fetch them from the lesson media server
-- (images/lNN/<file>, audio/<file>).

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE lesson (
	Number INTEGER PRIMARY KEY,
	Title TEXT,
	Main_Image TEXT,
	Main_Text TEXT,   -- sentences separated by |
	Main_Audio TEXT
);

-- One row per item. Section 16 reads VocabListen10_*, 17 VocabListen11_*, 32 VocabListen20_*,
-- 33 VocabListen21_*; the exercises of sections 16, 17 and 32 read Exercise10/11/20_*, and the
-- right picture is the one whose Order equals the played item's Order.
CREATE TABLE study (
	Number INTEGER,
	`Order` INTEGER,
	VocabListen10_Image TEXT, VocabListen10_Text TEXT, VocabListen10_Audio TEXT,
	VocabListen11_Image TEXT, VocabListen11_Text TEXT, VocabListen11_Audio TEXT,
	VocabListen20_Image TEXT, VocabListen20_Text TEXT, VocabListen20_Audio TEXT,
	VocabListen21_Image TEXT, VocabListen21_Text TEXT, VocabListen21_Audio TEXT,
	Exercise10_Image TEXT, Exercise10_Audio TEXT,
	Exercise11_Image TEXT, Exercise11_Audio TEXT,
	Exercise20_Image TEXT, Exercise20_Audio TEXT
);

-- Five rows per lesson. Each sentence holds one blank "__________" (ten underscores);
-- the answers of Quiz1 are the word options of the first quiz.
CREATE TABLE quiz (
	Number INTEGER,
	`Order` INTEGER,
	Quiz1 TEXT, Quiz1_Answers TEXT,
	Quiz2 TEXT, Quiz2_Answers TEXT
);

INSERT INTO lesson (Number, Title, Main_Text) VALUES
(1, 'Hello!', 'Hello! My name is Anna.|I am a student.|This is Ben. He is my friend.|Goodbye, Ben!'),
(2, 'My Family', 'This is my family.|My mother and father are kind.|My sister is ten and my brother is six.|Our dog is brown.'),
(3, 'Colors', 'Look at the colors!|The sky is blue and the grass is green.|The sun is yellow.|My cat is black and the snow is white.'),
(4, 'Food', 'It is time for lunch.|I eat bread and an egg.|My sister drinks milk.|We have rice, fish and soup.'),
(5, 'Numbers', 'Let''s count!|One, two, three, four.|I have one cat and two birds.|There are seven days in a week.'),
(6, 'Animals', 'We are at the farm.|The cow gives milk and the horse runs fast.|A duck swims in the water.|The rabbit eats a carrot.'),
(7, 'My Body', 'This is my body.|I see with my eyes and hear with my ears.|I smell with my nose.|I walk with my legs and feet.'),
(8, 'At School', 'I go to school.|I put my book and pen in my bag.|The teacher writes on the board.|The clock says it is nine.'),
(9, 'Clothes', 'It is cold today.|I wear a coat and a hat.|My sister has a new dress.|Where is my other sock?'),
(10, 'Weather', 'What is the weather like?|Today the sun is shining.|Tomorrow there will be rain.|Take your umbrella!');
UPDATE lesson SET Main_Image = Number || '.jpg', Main_Audio = printf('%02d.mp3', Number);

-- Items of a lesson: word A is studied in sections 16 (word) and 32 (sentence),
-- word B in sections 17 (word) and 33 (sentence).
CREATE TEMP TABLE item (Number, Ord, A, A_Sentence, B, B_Sentence);
INSERT INTO item VALUES
(1, 1, 'hello', 'Hello, I am Tom.', 'morning', 'Good morning!'),
(1, 2, 'goodbye', 'Goodbye, see you later.', 'night', 'Good night, Mom.'),
(1, 3, 'name', 'My name is Anna.', 'teacher', 'She is my teacher.'),
(1, 4, 'friend', 'Ben is my friend.', 'student', 'I am a student.'),
(2, 1, 'mother', 'This is my mother.', 'baby', 'The baby is sleeping.'),
(2, 2, 'father', 'My father is tall.', 'grandma', 'Grandma makes a cake.'),
(2, 3, 'sister', 'My sister is ten.', 'grandpa', 'Grandpa reads a book.'),
(2, 4, 'brother', 'My brother likes games.', 'dog', 'Our dog is brown.'),
(3, 1, 'red', 'The car is red.', 'black', 'My cat is black.'),
(3, 2, 'blue', 'The sky is blue.', 'white', 'Snow is white.'),
(3, 3, 'green', 'The grass is green.', 'pink', 'Her dress is pink.'),
(3, 4, 'yellow', 'The sun is yellow.', 'purple', 'I like purple flowers.'),
(4, 1, 'apple', 'I eat an apple.', 'rice', 'We eat rice.'),
(4, 2, 'bread', 'The bread is hot.', 'fish', 'The fish is big.'),
(4, 3, 'milk', 'I drink milk.', 'water', 'Water is cold.'),
(4, 4, 'egg', 'She cooks an egg.', 'soup', 'The soup is good.'),
(5, 1, 'one', 'I have one cat.', 'five', 'I am five years old.'),
(5, 2, 'two', 'I see two birds.', 'six', 'He has six apples.'),
(5, 3, 'three', 'She has three pens.', 'seven', 'A week has seven days.'),
(5, 4, 'four', 'There are four chairs.', 'eight', 'The shop opens at eight.'),
(6, 1, 'cat', 'The cat is sleeping.', 'duck', 'The duck swims.'),
(6, 2, 'bird', 'The bird can fly.', 'pig', 'The pig is pink.'),
(6, 3, 'horse', 'The horse runs fast.', 'sheep', 'The sheep is white.'),
(6, 4, 'cow', 'The cow gives milk.', 'rabbit', 'The rabbit eats a carrot.'),
(7, 1, 'head', 'Touch your head.', 'nose', 'My nose is small.'),
(7, 2, 'hand', 'Wash your hands.', 'mouth', 'Open your mouth.'),
(7, 3, 'eye', 'Close your eyes.', 'leg', 'My leg hurts.'),
(7, 4, 'ear', 'I have two ears.', 'foot', 'My foot is cold.'),
(8, 1, 'book', 'Open your book.', 'pencil', 'Can I use your pencil?'),
(8, 2, 'pen', 'I write with a pen.', 'eraser', 'I need an eraser.'),
(8, 3, 'desk', 'This is my desk.', 'clock', 'The clock is on the wall.'),
(8, 4, 'bag', 'My bag is heavy.', 'board', 'Look at the board.'),
(9, 1, 'shirt', 'I wear a white shirt.', 'dress', 'She has a new dress.'),
(9, 2, 'hat', 'His hat is big.', 'sock', 'My sock has a hole.'),
(9, 3, 'shoe', 'Where is my shoe?', 'skirt', 'Her skirt is blue.'),
(9, 4, 'coat', 'Put on your coat.', 'scarf', 'The scarf is warm.'),
(10, 1, 'sun', 'The sun is shining.', 'cloud', 'The cloud is gray.'),
(10, 2, 'rain', 'I like the rain.', 'storm', 'A storm is coming.'),
(10, 3, 'snow', 'Snow is falling.', 'rainbow', 'Look at the rainbow!'),
(10, 4, 'wind', 'The wind is strong.', 'umbrella', 'Take your umbrella.');

INSERT INTO study SELECT Number, Ord,
	A || '.jpg', A, A || '.mp3',
	B || '.jpg', B, B || '.mp3',
	A || '.jpg', A_Sentence, A || '_s.mp3',
	B || '.jpg', B_Sentence, B || '_s.mp3',
	A || '.jpg', A || '.mp3',
	B || '.jpg', B || '.mp3',
	A || '.jpg', A || '_s.mp3'
FROM item ORDER BY Number, Ord;
DROP TABLE item;

INSERT INTO quiz VALUES
(1, 1, 'My __________ is Anna.', 'name', '__________! My name is Tom.', 'Hello'),
(1, 2, 'Ben is my __________.', 'friend', 'She is my __________.', 'teacher'),
(1, 3, 'I am a __________.', 'student', 'Good __________. Sleep well.', 'night'),
(1, 4, '__________, Ben! See you later.', 'Goodbye', 'What is your __________?', 'name'),
(1, 5, 'Good __________, Mom!', 'morning', 'You are my best __________.', 'friend'),
(2, 1, 'My __________ is kind. She is a doctor.', 'mother', 'The __________ is sleeping.', 'baby'),
(2, 2, 'My __________ is tall. He is a cook.', 'father', '__________ makes a cake.', 'Grandma'),
(2, 3, 'My __________ is ten. She likes books.', 'sister', '__________ reads a book.', 'Grandpa'),
(2, 4, 'My __________ is six. He likes games.', 'brother', 'He is my little __________.', 'brother'),
(2, 5, 'Our __________ is brown.', 'dog', 'A __________ says woof.', 'dog'),
(3, 1, 'The sky is __________.', 'blue', 'My cat is __________.', 'black'),
(3, 2, 'The grass is __________.', 'green', 'Her dress is __________.', 'pink'),
(3, 3, 'The sun is __________.', 'yellow', 'I like __________ flowers.', 'purple'),
(3, 4, 'The fire truck is __________.', 'red', 'A lemon is __________.', 'yellow'),
(3, 5, 'Snow is __________.', 'white', 'A frog is __________.', 'green'),
(4, 1, 'I eat an __________.', 'apple', 'The __________ swims in the sea.', 'fish'),
(4, 2, 'I drink __________.', 'milk', '__________ is cold.', 'Water'),
(4, 3, 'She cooks an __________.', 'egg', 'The __________ is hot. Eat it with a spoon.', 'soup'),
(4, 4, 'The __________ is hot from the oven.', 'bread', 'A cow gives __________.', 'milk'),
(4, 5, 'We eat __________ with fish.', 'rice', 'A hen lays an __________.', 'egg'),
(5, 1, 'One, two, __________, four.', 'three', 'Five and one make __________.', 'six'),
(5, 2, '__________, two, three.', 'One', 'A week has __________ days.', 'seven'),
(5, 3, 'Two and two make __________.', 'four', 'Four and four make __________.', 'eight'),
(5, 4, 'One and one make __________.', 'two', 'Two and three make __________.', 'five'),
(5, 5, 'A hand has __________ fingers.', 'five', 'Two and one make __________.', 'three'),
(6, 1, 'The __________ says moo.', 'cow', 'The __________ says oink.', 'pig'),
(6, 2, 'The __________ can fly.', 'bird', 'The __________ says baa.', 'sheep'),
(6, 3, 'The __________ runs fast.', 'horse', 'The __________ eats a carrot.', 'rabbit'),
(6, 4, 'The __________ says meow.', 'cat', 'The __________ says quack.', 'duck'),
(6, 5, 'The __________ swims in the pond.', 'duck', 'The __________ says moo.', 'cow'),
(7, 1, 'I see with my __________.', 'eyes', 'I write with my __________.', 'hand'),
(7, 2, 'I hear with my __________.', 'ears', 'I walk with my __________.', 'legs'),
(7, 3, 'I smell with my __________.', 'nose', 'A shoe goes on your __________.', 'foot'),
(7, 4, 'I eat with my __________.', 'mouth', 'I smell with my __________.', 'nose'),
(7, 5, 'Put a hat on your __________.', 'head', 'I see with my __________.', 'eyes'),
(8, 1, 'Open your __________ and read.', 'book', 'I draw with a __________.', 'pencil'),
(8, 2, 'I write in ink with a __________.', 'pen', 'I need an __________.', 'eraser'),
(8, 3, 'My books are in my __________.', 'bag', 'The __________ is on the wall.', 'clock'),
(8, 4, 'I sit at my __________.', 'desk', 'The teacher writes on the __________.', 'board'),
(8, 5, 'The teacher writes on the __________.', 'board', 'Open your __________.', 'book'),
(9, 1, 'I wear a white __________.', 'shirt', 'My __________ has a hole.', 'sock'),
(9, 2, 'His __________ is on his head.', 'hat', 'Her __________ is blue.', 'skirt'),
(9, 3, 'Where is my left __________?', 'shoe', 'The __________ is warm.', 'scarf'),
(9, 4, 'Put on your __________, it is cold.', 'coat', 'His __________ is big.', 'hat'),
(9, 5, 'She has a new __________.', 'dress', 'I wear a white __________.', 'shirt'),
(10, 1, 'The __________ is shining.', 'sun', 'The __________ is gray.', 'cloud'),
(10, 2, 'Take an umbrella, it will __________.', 'rain', 'A __________ is coming.', 'storm'),
(10, 3, '__________ is white and cold.', 'Snow', 'Take your __________.', 'umbrella'),
(10, 4, 'The __________ is strong today.', 'wind', 'The __________ is shining.', 'sun'),
(10, 5, 'Look at the __________ in the sky!', 'rainbow', '__________ is falling.', 'Snow');
